/*
 * Picker callback that stores the chosen month text in StudentCreateInfoa.month; SaveCallback
 * later joins it with the year to form the birthday.
 */
package com.neusoft.neuchild.xuetang.activity;

import com.neusoft.neuchild.customerview.PickerView;

/**
 * 记录选中的出生月份
 */
class MonthPickerListener implements PickerView.onSelectListener {
	private final StudentCreateInfoa act;

	MonthPickerListener(StudentCreateInfoa act) {
		this.act = act;
	}

	@Override
	public void onSelect(String text) {
		act.month = text;
	}
}
