package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 打开已下载的试读文件
 */
class bc implements View.OnClickListener {
    private final BookDetailActivity activity;

    bc(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        az.openBook(activity, 12);
    }
}
