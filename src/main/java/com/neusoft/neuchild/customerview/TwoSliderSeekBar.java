/*
 * A range picker over whole values from 0 to max (12), drawn as a grey track with a highlighted
 * span and two knobs. Each touch event maps x to a value and moves whichever knob is closer
 * through setRange, which orders and clamps the pair, redraws, and reports the range. Down tells
 * the slide listener that sliding started; up or cancel tells it that sliding ended.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块的范围选择条（年龄段）：拖动离触点近的滑块，范围变化时通知监听器
 */
public class TwoSliderSeekBar extends View {

    public interface OnRangeChangeListener {
        void onRangeChanged(TwoSliderSeekBar seekBar, int from, int to);
    }

    public interface OnSlideListener {
        void onSlide(boolean sliding);
    }

    private int max = 12;
    private int from = 0;
    private int to = 12;
    private OnRangeChangeListener rangeChangeListener;
    private OnSlideListener slideListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TwoSliderSeekBar(Context context) {
        super(context);
    }

    public TwoSliderSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        rangeChangeListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    /** 设置范围并通知监听器 */
    public void setRange(int from, int to) {
        // from becomes the smaller input clamped at 0, and to the larger input clamped at max.
        // setRange(9, 4) gives from 4 and to 9, so dragging one knob past the other swaps them.
        this.from = Math.max(0, Math.min(from, to));
        this.to = Math.min(max, Math.max(from, to));
        invalidate();
        // The listener is called on every call, including programmatic ones and every move event,
        // even when the values did not change.
        if (rangeChangeListener != null) {
            rangeChangeListener.onRangeChanged(this, this.from, this.to);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth();
        if (width <= 0) {
            return false;
        }
        // x is taken as a fraction of the width, clamped to 0..1 and rounded to the nearest unit.
        // With width 600 and x 260: 260/600 = 0.433, times 12 = 5.2, which rounds to 5.
        int value = Math.round(Math.max(0, Math.min(1, event.getX() / width)) * max);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (slideListener != null) {
                    slideListener.onSlide(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (slideListener != null) {
                    slideListener.onSlide(false);
                }
                break;
            default:
                break;
        }
        // Ties go to the start knob. With from 3 and to 7, value 5 moves from to 5.
        if (Math.abs(value - from) <= Math.abs(value - to)) {
            setRange(value, to);
        } else {
            setRange(from, value);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        // The pixel width of one value step. Knob radius is y/2, which is a quarter of the view
        // height.
        float unit = getWidth() / (float) max;
        paint.setStrokeWidth(4);
        paint.setColor(0xffcccccc);
        canvas.drawLine(0, y, getWidth(), y, paint);
        paint.setColor(0xffffa800);
        canvas.drawLine(from * unit, y, to * unit, y, paint);
        canvas.drawCircle(from * unit, y, y / 2, paint);
        canvas.drawCircle(to * unit, y, y / 2, paint);
    }
}
