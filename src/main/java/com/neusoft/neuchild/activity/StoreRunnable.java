/*
 * Refreshes the store's list adapter, unless the activity has already been destroyed.
 */
package com.neusoft.neuchild.activity;

/**
 * 刷新书城列表
 */
class StoreRunnable implements Runnable {
    private final BookStoreActivity activity;

    StoreRunnable(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.destroyed) {
            activity.refreshAdapter();
        }
    }
}
