/*
 * Shows one student's details by hosting StudentDetailFragment2 under an action bar with the
 * default background and the student-details title.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.fragment.StudentDetailFragment2;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 成员详情
 *
 */
public class StudentDetailsActivity extends AbsFragmentContainerActivity {
	
	@Override
	protected void setupActionBar(XtActionBar actionBar) {
		actionBar.setBackgroundResource(XtActionBar.defaultBgColor);
		actionBar.setTitle(R.string.xt_student_details);

	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		// The bundle stored under the "Student_id" extra is handed to setFragment together with
		// the new fragment.
		Bundle data = getIntent().getBundleExtra("Student_id");
		setFragment(new StudentDetailFragment2(), data);
	}
}
