/*
 * A vertical strip of 27 labels, A to Z then "#", each drawn in an equal slice of the view height.
 * A touch maps its y to a slice; while the finger is down, the listener receives that letter and
 * the optional text view shows it. Lifting the finger hides the text view. Every touch event is
 * consumed.
 */
package com.neusoft.neuchild.customerview.softlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条
 */
public class SideBar extends View {
    /**
     * Public and not final, so any code that changes it changes both what is drawn and how touches
     * map to letters.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView dialog) {
        textDialog = dialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() / (float) letters.length;
        paint.setColor(Color.GRAY);
        // Text size is 80% of one slice.
        paint.setTextSize(h * 0.8f);
        for (int i = 0; i < letters.length; i++) {
            // Each letter is centred horizontally, with its baseline at the bottom of its slice.
            canvas.drawText(letters[i], getWidth() / 2f - paint.measureText(letters[i]) / 2, h * (i + 1), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With height 540 and 27 letters, each slice is 20 px; y 105 gives 105/540*27 = 5.25,
        // index 5, "F". Indices outside the array are ignored.
        int index = getHeight() > 0 ? (int) (event.getY() / getHeight() * letters.length) : -1;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index >= 0 && index < letters.length) {
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[index]);
            }
            if (textDialog != null) {
                textDialog.setText(letters[index]);
                textDialog.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
