/*
 * Watches TeacherCreateClass's two inputs and keeps okButton selected only while both
 * birthOrNameInput and nameOrClassInput contain text.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 姓名和班级都填写后，完成按钮可用
 */
class InputWatcher implements TextWatcher {
    private final TeacherCreateClass act;

    InputWatcher(TeacherCreateClass act) {
        this.act = act;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // If any of the three views is still null the check is skipped, so the watcher does not
        // throw when it fires before every field is assigned.
        if (act.birthOrNameInput == null || act.nameOrClassInput == null || act.okButton == null) {
            return;
        }
        act.okButton.setSelected(act.birthOrNameInput.getText().length() > 0
                && act.nameOrClassInput.getText().length() > 0);
    }
}
