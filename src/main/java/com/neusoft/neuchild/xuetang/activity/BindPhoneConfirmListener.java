/*
 * Positive-button handler for the bind-phone prompt. It opens the account sign-in screen on the
 * section chosen by showId. The result comes back to TeacherCreateClass.onActivityResult under
 * reqCode.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 去绑定手机：打开账号页的绑定手机（showId），返回 16 后继续创建班级
 */
class BindPhoneConfirmListener implements DialogInterface.OnClickListener {
    private final TeacherCreateClass act;
    private final int showId;
    private final int reqCode;

    BindPhoneConfirmListener(TeacherCreateClass act, int showId, int reqCode) {
        this.act = act;
        this.showId = showId;
        this.reqCode = reqCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The target is named by a class-name string, so renaming that activity is not caught at
        // compile time.
        Intent intent = new Intent().setClassName(act, "com.neusoft.neuchild.activity.UserSignInActivity");
        intent.putExtra("show_id", showId);
        act.startActivityForResult(intent, reqCode);
    }
}
