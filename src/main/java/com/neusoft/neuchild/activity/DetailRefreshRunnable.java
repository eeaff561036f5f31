/*
 * Redraws the whole detail screen after a load, skipping the redraw when the activity is destroyed
 * or no book is set.
 */
package com.neusoft.neuchild.activity;

/**
 * 读物详情加载完成后刷新整个界面
 */
class DetailRefreshRunnable implements Runnable {
    private final BookDetailActivity activity;

    DetailRefreshRunnable(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.destroyed && activity.book != null) {
            activity.refreshAll();
        }
    }
}
