/*
 * Handles the server reply to creating a student. On success it builds a StudentInfo from msg and
 * the screen's inputs, saves it locally, and opens either the join-success screen or the student
 * main screen, then finishes.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.Intent;

import com.neusoft.neuchild.net.RankRequest;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.data.StudentInfo;

/**
 * 创建学生的结果：成功保存学生信息，加入班级时进入“加入成功”，否则进入学生主页
 */
class SaveCallback implements RankRequest.RankCallback {
	private final StudentCreateInfoa act;

	SaveCallback(StudentCreateInfoa act) {
		this.act = act;
	}

	@Override
	public void onResult(int error, String msg) {
		if (error != 0) {
			ToastUtils.show(act, "保存失败，请稍后重试", 0);
			return;
		}
		String classId = act.getIntent().getStringExtra("class_id");
		StudentInfo student = new StudentInfo();
		// msg carries the new student id as decimal text.
		student.setStudent_id(Integer.parseInt(msg));
		student.setName(act.nameEdit.getText().toString());
		// For example, year 2010 and month 05 give the birthday 2010-05.
		student.setBirthday(act.year + "-" + act.month);
		// With no class_id extra the class id is stored as 0, and the student main screen opens
		// instead of the join-success screen.
		student.setClass_id(classId == null ? 0 : Integer.parseInt(classId));
		student.setUserId(act.getIntent().getIntExtra("userId", -1));
		act.userDataControl.saveStudentInfo(student);
		Intent intent;
		if (classId == null) {
			intent = new Intent(act, StudentMainActivity.class);
		} else {
			intent = new Intent(act, CreateClassSucceed.class);
			intent.putExtra("isteacher", false);
		}
		act.startActivity(intent);
		act.finish();
	}
}
