/*
 * Picker callback that stores the selected text as gradeYear on the TeacherCreateClass screen,
 * replacing any earlier pick.
 */
package com.neusoft.neuchild.xuetang.activity;

import com.neusoft.neuchild.customerview.PickerView;

/**
 * 记录选中的年级
 */
class YearSelectListener implements PickerView.onSelectListener {
    private final TeacherCreateClass act;

    YearSelectListener(TeacherCreateClass act) {
        this.act = act;
    }

    @Override
    public void onSelect(String text) {
        act.gradeYear = text;
    }
}
