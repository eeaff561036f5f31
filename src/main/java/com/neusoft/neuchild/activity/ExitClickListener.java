/*
 * Back button that finishes the VIP book list page.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 返回按钮：关闭页面
 */
class ExitClickListener implements View.OnClickListener {
    private final MoreVipBookActivity activity;

    ExitClickListener(MoreVipBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
