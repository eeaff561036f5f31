/*
 * Wheel picker that draws up to five strings: the selected one in the middle at full opacity, and
 * up to two faded neighbours above and below. A drag is measured only from finger down to finger
 * up. The distance, counted in row heights, moves the selection, and the listener receives the
 * newly selected string. setData centres the selection in the new list.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：上下滑动切换选中项，选中后通知监听
 */
public class PickerView extends View {
    private List<String> data = new ArrayList<String>();
    private int selected;
    private float lastY;
    private onSelectListener selectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
    }

    public void setData(List<String> datas) {
        data = datas;
        // Seven items select index 3, four select index 2, and an empty list gives 0.
        selected = datas.size() / 2;
        invalidate();
    }

    public void setSelected(int position) {
        selected = position;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - lastY;
                // One row is a fifth of the view height. On a 500 px view, a 230 px downward drag
                // rounds to 2 and moves the selection two items up. A drag shorter than half a row
                // does nothing, and zero height gives no step.
                int step = getHeight() > 0 ? Math.round(dy / (getHeight() / 5f)) : 0;
                if (step != 0 && !data.isEmpty()) {
                    // Clamped to the list, so a drag far past either end stops at the first or
                    // last item.
                    selected = Math.max(0, Math.min(data.size() - 1, selected - step));
                    invalidate();
                    if (selectListener != null) {
                        selectListener.onSelect(data.get(selected));
                    }
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps the gesture coming to this view, so ACTION_UP
        // arrives.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = getHeight() / 5f;
        paint.setTextSize(rowHeight * 0.6f);
        // Slots -2..2 sit one row apart around the vertical centre. Indexes outside the list leave
        // their slot blank.
        for (int i = -2; i <= 2; i++) {
            int index = selected + i;
            if (index >= 0 && index < data.size()) {
                paint.setAlpha(i == 0 ? 255 : 120);
                canvas.drawText(data.get(index), getWidth() / 2f, getHeight() / 2f + i * rowHeight + rowHeight * 0.2f, paint);
            }
        }
    }

    public interface onSelectListener {
        void onSelect(String text);
    }

    public interface OnSelectListener extends onSelectListener {
    }
}
