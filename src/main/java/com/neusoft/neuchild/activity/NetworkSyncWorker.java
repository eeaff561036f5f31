/*
 * Runnable that asks the application object to sync local data; the sync runs on whichever thread
 * runs this.
 */
package com.neusoft.neuchild.activity;

/**
 * 联网时同步本地数据
 */
class NetworkSyncWorker implements Runnable {
    private final MainActivity activity;

    NetworkSyncWorker(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((MainApplication) activity.getApplication()).syncLocalData();
    }
}
