/*
 * Refreshes the buttons and the active progress bar, trial or full according to trialDownloading.
 * It does nothing once the activity is destroyed or while no book is set.
 */
package com.neusoft.neuchild.activity;

/**
 * 下载状态变化后刷新按钮和进度条
 */
class DownloadStateRunnable implements Runnable {
    private final BookDetailActivity activity;

    DownloadStateRunnable(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.destroyed || activity.book == null) {
            return;
        }
        activity.updateButtons();
        activity.updateProgressBar(activity.trialDownloading ? activity.trialProgressBar
                : activity.downloadProgressBar);
    }
}
