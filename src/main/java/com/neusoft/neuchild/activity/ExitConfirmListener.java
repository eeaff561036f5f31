/*
 * Confirm button of the exit dialog: dismisses the dialog first, then finishes MainActivity.
 */
package com.neusoft.neuchild.activity;

import android.app.Dialog;
import android.view.View;

/**
 * 退出对话框：确定，结束应用
 */
class ExitConfirmListener implements View.OnClickListener {
    private final MainActivity activity;
    private final Dialog dialog;

    ExitConfirmListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
