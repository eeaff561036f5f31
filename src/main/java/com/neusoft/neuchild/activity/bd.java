package com.neusoft.neuchild.activity;

/**
 * 读物详情加载完成后刷新整个界面
 */
class bd implements Runnable {
    private final BookDetailActivity activity;

    bd(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.destroyed && activity.book != null) {
            activity.refreshAll();
        }
    }
}
