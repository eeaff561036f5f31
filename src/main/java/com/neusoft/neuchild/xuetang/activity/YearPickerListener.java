/*
 * Picker callback that stores the selected text as the year on the StudentCreateInfoa screen,
 * replacing any earlier pick.
 */
package com.neusoft.neuchild.xuetang.activity;

import com.neusoft.neuchild.customerview.PickerView;

/**
 * 记录选中的出生年份
 */
class YearPickerListener implements PickerView.onSelectListener {
	private final StudentCreateInfoa act;

	YearPickerListener(StudentCreateInfoa act) {
		this.act = act;
	}

	@Override
	public void onSelect(String text) {
		act.year = text;
	}
}
