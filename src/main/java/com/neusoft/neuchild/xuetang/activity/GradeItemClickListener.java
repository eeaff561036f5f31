/*
 * Handles a grade pick in the grade popup. It records the grade index, empties the class list,
 * reloads the school's classes for that grade through ClassListCallback, and closes the popup.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选择年级：按年级重新加载本校班级并关闭弹框
 */
class GradeItemClickListener implements AdapterView.OnItemClickListener {
	private final StudentSwitchClasss act;
	private final StudentSwitchClasss.GradePopup popup;

	GradeItemClickListener(StudentSwitchClasss act, StudentSwitchClasss.GradePopup popup) {
		this.act = act;
		this.popup = popup;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		act.selectedGrade = position;
		act.classes.clear();
		// The server takes 1-based grades, so position 0 requests grade 1. The school id is the
		// xt_intent_sch_id string extra parsed as an int.
		act.request.fetchClassesBySchool(act.classes,
				Integer.parseInt(act.getIntent().getStringExtra("xt_intent_sch_id")), position + 1,
				new ClassListCallback(act));
		popup.dismiss();
	}
}
