/*
 * Main-thread handler for the detail activity. It owns a single loading dialog, shown on message
 * 13 and dismissed on message 14, and it forwards gallery image messages while the activity is
 * alive.
 */
package com.neusoft.neuchild.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.AppUtils;

/**
 * 详情界面的消息：13 开始加载，14 加载结束，16 显示一张预览图
 */
class DetailHandler extends Handler {
    private final BookDetailActivity activity;
    /**
     * Non-null only while the dialog is shown. Message 13 checks it, so at most one dialog exists.
     */
    private Dialog loadingDialog;

    DetailHandler(BookDetailActivity activity) {
        // Bound to the main looper, so messages sent from worker threads, such as
        // DetailLoadRunnable's 14, are handled on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 13:
                if (!activity.destroyed && loadingDialog == null) {
                    loadingDialog = AppUtils.showProgressDialog(activity,
                            activity.getString(R.string.bookdetail_loading));
                    loadingDialog.show();
                }
                break;
            case 14:
                if (loadingDialog != null) {
                    // dismiss can throw if the dialog's window is already detached. The exception
                    // is ignored so the field is still reset below.
                    try {
                        loadingDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                    loadingDialog = null;
                }
                break;
            case 16:
                if (!activity.destroyed) {
                    activity.showGalleryImage(msg);
                }
                break;
            default:
                break;
        }
    }
}
