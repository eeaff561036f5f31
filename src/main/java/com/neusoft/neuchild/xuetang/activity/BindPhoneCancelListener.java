/*
 * Negative-button handler for the bind-phone prompt in TeacherCreateClass. It only dismisses the
 * dialog and starts nothing else.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.DialogInterface;

/**
 * 取消绑定手机
 */
class BindPhoneCancelListener implements DialogInterface.OnClickListener {
    private final TeacherCreateClass act;

    BindPhoneCancelListener(TeacherCreateClass act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
