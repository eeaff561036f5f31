package com.neusoft.neuchild.activity;

/**
 * 下载状态变化后刷新按钮和进度条
 */
class bs implements Runnable {
    private final BookDetailActivity activity;

    bs(BookDetailActivity activity) {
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
