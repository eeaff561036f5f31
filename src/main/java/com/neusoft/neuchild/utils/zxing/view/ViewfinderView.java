/*
 * Draws the scan viewfinder: a square frame centred in the view, with the area around it masked.
 * drawViewfinder clears any result and shows the empty outlined frame; drawResultBitmap puts a
 * scanned barcode image inside the frame and switches the mask to the result colour. Both only
 * invalidate, so the drawing itself happens in onDraw.
 */
package com.neusoft.neuchild.utils.zxing.view;

// ViewfinderView（ZXing 安卓示例）：预览画面上的取景框，扫到后在框内显示条码图。

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.neusoft.neuchild.R;

/**
 * 扫码取景框
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;
    private Bitmap resultBitmap;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.zxing_viewfinder_mask);
        resultColor = getResources().getColor(R.color.zxing_result_view);
        frameColor = getResources().getColor(R.color.zxing_viewfinder_frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame side is three quarters of the shorter side: on 1080×1920 the side is 810,
        // giving a frame from 135,555 to 945,1365.
        int side = Math.min(width, height) * 3 / 4;
        Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        // 取景框外的半透明遮罩
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four strips, top, left, right and bottom, cover everything outside the frame without
        // painting over it.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (resultBitmap != null) {
            // 扫到的条码画在框内
            canvas.drawBitmap(resultBitmap, null, frame, null);
        } else {
            // 取景框的边线
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(frameColor);
            canvas.drawRect(frame, paint);
        }
    }

    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }
}
