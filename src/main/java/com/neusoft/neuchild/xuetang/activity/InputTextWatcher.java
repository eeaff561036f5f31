/*
 * Watches StudentCreateInfoa's name and birth fields and keeps the OK view selected only while
 * both contain text.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 姓名和生日都填写后，完成按钮可用
 */
class InputTextWatcher implements TextWatcher {
	private final StudentCreateInfoa act;

	InputTextWatcher(StudentCreateInfoa act) {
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
		if (act.nameEdit == null || act.birthEdit == null) {
			return;
		}
		// Only the selected state is toggled, not the enabled state. For example, a name with an
		// empty birth field leaves okView unselected.
		act.okView.setSelected(act.nameEdit.getText().length() > 0
				&& act.birthEdit.getText().length() > 0);
	}
}
