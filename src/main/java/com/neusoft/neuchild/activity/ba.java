package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 打开已购买并下载的读物
 */
class ba implements View.OnClickListener {
    private final BookDetailActivity activity;

    ba(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        az.openBook(activity, 0);
    }
}
