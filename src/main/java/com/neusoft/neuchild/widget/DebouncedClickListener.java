package com.neusoft.neuchild.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：500毫秒内只响应一次
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime > 500 || lastClickTime == 0) {
            lastClickTime = now;
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
