/*
 * Default back-button listener for the action bar. Both callbacks finish the Activity that owns
 * the tapped view, and do nothing for a null view or a non-Activity context.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.app.Activity;
import android.view.View;

import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 标题栏返回按钮：默认关闭当前界面
 */
class DefaultActionBarListener implements View.OnClickListener, XtActionBar.OnBackClickListener {

    @Override
    public void onClick(View v) {
        if (v != null && v.getContext() instanceof Activity) {
            ((Activity) v.getContext()).finish();
        }
    }

    @Override
    public void onBackClick(View v) {
        onClick(v);
    }
}
