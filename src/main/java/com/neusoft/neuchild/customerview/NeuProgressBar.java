/*
 * Text label that draws a translucent bar behind its text, filled to the current percent of its
 * width, and tracks one of three states. A click goes to the StateListener: onResume when paused,
 * onPause in any other state. Clicks never change the state themselves; only the show methods do.
 * Every change to percent or state redraws the view.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 带文字的下载进度条，点击时暂停或继续下载
 */
public class NeuProgressBar extends TextView implements View.OnClickListener {
    public static final int STATE_LOADING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_WAITING = 4;

    /**
     * 点击进度条时的回调
     */
    public interface StateListener {
        void onPause(NeuProgressBar progressBar);

        void onResume(NeuProgressBar progressBar);
    }

    private final Paint paint = new Paint();
    private int percent;
    private int state = STATE_LOADING;
    private StateListener stateListener;

    public NeuProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        paint.setColor(Color.argb(0x80, 0xFF, 0x7F, 0x00));
        setOnClickListener(this);
    }

    public void setPercent(int percent) {
        // Clamps to 0..100, so 130 becomes 100 and -5 becomes 0, and the bar never runs past the
        // width.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void showPaused() {
        state = STATE_PAUSED;
        invalidate();
    }

    public void showWaiting() {
        state = STATE_WAITING;
        invalidate();
    }

    public void showLoading() {
        state = STATE_LOADING;
        invalidate();
    }

    public void setText(String text) {
        super.setText(text);
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing.
        if (stateListener == null) {
            return;
        }
        if (state == STATE_PAUSED) {
            stateListener.onResume(this);
        } else {
            stateListener.onPause(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn first so that super draws the text on top of it. A width of 200 at 45
        // percent fills 0..90 px.
        canvas.drawRect(0, 0, getWidth() * percent / 100f, getHeight(), paint);
        super.onDraw(canvas);
    }
}
