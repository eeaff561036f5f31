/*
 * Opens the login screen from the discover bottom bar with request code 1, so the discover
 * activity gets the login result in onActivityResult.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.view.View;

/**
 * 发现页底栏的“登录”按钮
 */
class LoginClickListener implements View.OnClickListener {
    private final DiscoverActivity activity;

    LoginClickListener(DiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), 1);
    }
}
