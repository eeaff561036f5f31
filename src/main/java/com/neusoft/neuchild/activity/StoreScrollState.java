/*
 * Loads the next page of packages when the list reaches the bottom. The loadingMore flag keeps a
 * second load from starting until ShowPackagesTask or message 17 clears it.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.customerview.ScrollState;

/**
 * 套书列表滚动到底部时加载下一页
 */
class StoreScrollState implements ScrollState {
    private final BookStoreActivity activity;

    StoreScrollState(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollToBottom() {
        // A null bookPackages means the package category has not been opened yet.
        if (activity.loadingMore || activity.bookPackages == null) {
            return;
        }
        // Set before the thread starts, so repeated bottom events during the load return early.
        activity.loadingMore = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookStoreActivity.loadMorePackages(activity);
            }
        }).start();
    }
}
