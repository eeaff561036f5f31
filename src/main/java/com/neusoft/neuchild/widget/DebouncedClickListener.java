/*
 * Click listener that runs onDebouncedClick at most once per second of uptime.
 */
package com.neusoft.neuchild.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：一秒内的再次点击不处理
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 1000;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // Zero means no click yet. For example, clicks at 5000, 5600 and 6000 ms run only the
        // first and third.
        if (lastClickTime == 0 || now - lastClickTime >= INTERVAL_MS) {
            lastClickTime = now;
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
