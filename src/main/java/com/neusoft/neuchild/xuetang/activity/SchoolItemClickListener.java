/*
 * Handles a tap in the school list on the SwitchSchool screen. It maps the tapped row's display
 * name back to a school id. It then opens the teacher's class-creation screen or the student's
 * class-choice screen, passing along the id, the entry origin and the user id.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.neusoft.neuchild.xuetang.data.Schools;

/**
 * 选择学校：老师去创建班级，学生去选择班级
 */
class SchoolItemClickListener implements AdapterView.OnItemClickListener {
	private final SwitchSchool act;

	SchoolItemClickListener(SwitchSchool act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = act.entryAdapter.getItem(position).getName();
		String schoolId = null;
		// The loop runs to the end, so when two schools share a name the last match wins; with no
		// match the id extra is null.
		for (Schools school : act.schools) {
			if (school.getSch_name().equals(name)) {
				schoolId = school.getSch_id();
			}
		}
		Intent intent = new Intent(act, act.isTeacher ? TeacherCreateClass.class : StudentSwitchClasss.class);
		intent.putExtra("xt_intent_sch_id", schoolId);
		intent.putExtra("xt_intent_join_class_from_where", act.fromWhere);
		// -1 is passed on when the launching intent carried no userId.
		intent.putExtra("userId", act.getIntent().getIntExtra("userId", -1));
		act.startActivity(intent);
	}
}
