/*
 * Routes the back button of JdSignInActivity to onBackPressed, so it acts exactly like the system
 * back key.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 京东页面的返回按钮
 */
class BackClickListener implements View.OnClickListener {
    private final JdSignInActivity activity;

    BackClickListener(JdSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
