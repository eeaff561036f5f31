/*
 * Startup work for the main activity: it records whether the network is available, marks the
 * application initialized, and only then calls onAppReady, so the ready hook sees both values set.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.utils.FileUtils;

/**
 * 启动工作线程：记录网络状态，标记应用已初始化
 */
class StartupWorker implements Runnable {
    private final MainActivity activity;

    StartupWorker(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainApplication app = (MainApplication) activity.getApplication();
        app.setNetworkEnabled(FileUtils.isNetworkAvailable(activity));
        app.setInitialized(true);
        app.onAppReady();
    }
}
