package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 开始下载试读文件
 */
class bb implements View.OnClickListener {
    private final BookDetailActivity activity;

    bb(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.downloadListener.onDownloadStart(activity.bookId, 12);
    }
}
