/*
 * Refilters SwitchSchool's school list on every text change using the whole current text. It does
 * nothing until the list's adapter exists.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入时过滤学校列表
 */
class SchoolFilterWatcher implements TextWatcher {
	private final SwitchSchool act;

	SchoolFilterWatcher(SwitchSchool act) {
		this.act = act;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (act.entryAdapter != null) {
			act.filterSchools(s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
