/*
 * Runs on the UI thread after packages have loaded. It always clears loadingMore first, even when
 * the activity is gone, so StoreScrollState can start the next page later.
 */
package com.neusoft.neuchild.activity;

/**
 * 显示套书列表；refresh为true时只刷新已显示的列表（加载更多）
 */
class ShowPackagesTask implements Runnable {
    private final BookStoreActivity activity;
    private final boolean refresh;

    ShowPackagesTask(BookStoreActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        activity.loadingMore = false;
        if (activity.destroyed) {
            return;
        }
        if (refresh) {
            // Refresh only updates the list that is already on screen; otherwise the package list
            // is built from scratch.
            BookStoreActivity.refreshPackageList(activity);
        } else {
            BookStoreActivity.showPackageList(activity);
        }
    }
}
