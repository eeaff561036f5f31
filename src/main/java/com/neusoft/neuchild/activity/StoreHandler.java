/*
 * Runs store UI updates on the main looper, so any thread can send it a message. Every message is
 * ignored once the activity is destroyed. The loading dialog is created on the first message 13
 * and then reused.
 */
package com.neusoft.neuchild.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.AppUtils;

/**
 * 书城消息：0 刷新（arg1 1 读物网格，2 推荐列表），13 显示加载中，14 加载完成，17 更新失败
 */
class StoreHandler extends Handler {
    private final BookStoreActivity activity;

    StoreHandler(BookStoreActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops late messages after the activity has gone, so no dialog or adapter is touched
        // afterwards.
        if (activity.destroyed) {
            return;
        }
        switch (msg.what) {
        case 0:
            // Any other arg1 value does nothing.
            if (msg.arg1 == 1) {
                if (activity.bookGridController != null) {
                    activity.bookGridController.notifyDataSetChanged();
                }
            } else if (msg.arg1 == 2) {
                activity.refreshAdapter();
            }
            break;
        case 13:
            // The dialog is built once and shown again on later 13 messages.
            if (activity.dialog == null) {
                activity.dialog = AppUtils.showProgressDialog(activity,
                        activity.getString(R.string.store_loading));
            }
            activity.dialog.show();
            break;
        case 14:
            if (activity.dialog != null) {
                activity.dialog.dismiss();
            }
            break;
        case 17:
            if (activity.dialog != null) {
                activity.dialog.dismiss();
            }
            // Clearing loadingMore after a failure lets StoreScrollState try the next page again.
            activity.loadingMore = false;
            activity.notifyUpdateFailed();
            break;
        default:
            break;
        }
    }
}
