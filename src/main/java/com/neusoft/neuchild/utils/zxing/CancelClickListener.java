/*
 * Click listener that finishes the given scan activity, closing the scan screen without setting
 * any result.
 */
package com.neusoft.neuchild.utils.zxing;

import android.app.Activity;
import android.view.View;

/**
 * 扫码结果的取消按钮：关闭扫码界面
 */
class CancelClickListener implements View.OnClickListener {

    private final Activity activity;

    CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
