/*
 * Broadcast receiver that restarts detail and comment loading while the activity is alive.
 */
package com.neusoft.neuchild.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到“RefreshData”（如发表了评论）时重新加载详情和评论
 */
class DetailRefreshReceiver extends BroadcastReceiver {
    private final BookDetailActivity activity;

    DetailRefreshReceiver(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.destroyed) {
            activity.startLoading();
        }
    }
}
