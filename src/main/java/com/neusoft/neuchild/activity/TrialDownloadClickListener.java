/*
 * Starts the trial download for the book open in BookDetailActivity when the view is tapped.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 开始下载试读文件
 */
class TrialDownloadClickListener implements View.OnClickListener {
    private final BookDetailActivity activity;

    TrialDownloadClickListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // bookId is read when the tap happens, not when the listener is built.
        activity.downloadListener.onDownloadStart(activity.bookId, 12);
    }
}
