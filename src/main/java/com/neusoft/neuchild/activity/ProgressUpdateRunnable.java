/*
 * Carries one percentage from the download callback to the UI thread and sets it on the callback's
 * progress bar. The bar is made visible on every update, so the first update also reveals it.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 在界面线程中更新进度条
 */
class ProgressUpdateRunnable implements Runnable {
    private final BookDetailActivity.DownloadProgressCallback callback;
    private final int percent;

    ProgressUpdateRunnable(BookDetailActivity.DownloadProgressCallback callback, int percent) {
        this.callback = callback;
        this.percent = percent;
    }

    @Override
    public void run() {
        callback.progressBar.setVisibility(View.VISIBLE);
        callback.progressBar.setPercent(percent);
    }
}
