/*
 * Finishes the scan activity after five minutes (300,000 ms) with no reported activity; each
 * onActivity call restarts the countdown and shutdown cancels it.
 */
package com.neusoft.neuchild.utils.zxing.decoding;

// InactivityTimer（ZXing 安卓示例）：一段时间没有操作就关闭扫码界面，省电。

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面无操作计时
 */
public final class InactivityTimer {

    /**
     * 无操作 5 分钟后关闭界面
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * 有操作时重新计时
     */
    public void onActivity() {
        // Removing first keeps only one finish task pending, so repeated calls push the deadline
        // back rather than stacking finishes.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
