/*
 * Picker callback that stores the chosen text in TeacherCreateClass.classNumber as the class
 * number, replacing any earlier pick.
 */
package com.neusoft.neuchild.xuetang.activity;

import com.neusoft.neuchild.customerview.PickerView;

/**
 * 记录选中的班号
 */
class MonthSelectListener implements PickerView.onSelectListener {
    private final TeacherCreateClass act;

    MonthSelectListener(TeacherCreateClass act) {
        this.act = act;
    }

    @Override
    public void onSelect(String text) {
        act.classNumber = text;
    }
}
