/*
 * Finishes the detail activity when its exit view is clicked.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 退出详情界面
 */
class DetailExitClickListener implements View.OnClickListener {
    private final BookDetailActivity activity;

    DetailExitClickListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
