/*
 * Long-press handler for the class list that consumes nothing. Returning false lets the press
 * continue as a normal item click.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 长按班级：不处理，交给点击
 */
class ClassItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final StudentSwitchClasss act;

	ClassItemLongClickListener(StudentSwitchClasss act) {
		this.act = act;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
}
