/*
 * Handles a tap on a class in StudentSwitchClasss. A logged-in student arriving with fromWhere 1
 * joins the tapped class through a server request. On success the local student record takes the
 * new class id and the success screen opens. Everyone else goes to StudentCreateInfoa with the
 * class id and user id to create a student first.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.neusoft.neuchild.net.RankRequest;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.data.ClassInfo;

/**
 * 选择班级：已登录学生（fromWhere 1）直接加入该班；新学生去填写信息并加入
 */
class ClassItemClickListener implements AdapterView.OnItemClickListener {
	private final StudentSwitchClasss act;

	ClassItemClickListener(StudentSwitchClasss act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes act.classes, the list the adapter displays.
		final ClassInfo classInfo = act.classes.get(position);
		if (act.fromWhere == 1 && act.loginStudent != null) {
			act.request.fetchStudentInClass(act.loginStudent.getStudent_id(), classInfo.getClass_id(),
					new RankRequest.RankCallback() {
						@Override
						public void onResult(int error, String msg) {
							if (error != 0) {
								ToastUtils.show(act, "加入班级失败", 0);
								return;
							}
							act.loginStudent.setClass_id(classInfo.getClass_id());
							act.userDataControl.saveStudentInfo(act.loginStudent);
							Intent intent = new Intent(act, CreateClassSucceed.class);
							intent.putExtra("isteacher", false);
							act.startActivity(intent);
						}
					});
		} else {
			Intent intent = new Intent(act, StudentCreateInfoa.class);
			// The id travels as a String; SaveCallback parses it back with Integer.parseInt.
			intent.putExtra("class_id", String.valueOf(classInfo.getClass_id()));
			intent.putExtra("userId", act.getIntent().getIntExtra("userId", -1));
			act.startActivity(intent);
		}
	}
}
