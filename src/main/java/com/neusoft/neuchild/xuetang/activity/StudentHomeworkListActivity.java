/*
 * Phone container whose fragment class comes from the fragment_name extra and whose arguments are
 * the xt_intent_student_info bundle, under a fixed student-homework title.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 学生的作业列表（手机）：页面参数在 xt_intent_student_info 中
 */
public class StudentHomeworkListActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_student_homework);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // fragment_name must be the full class name of a Fragment subclass, since
        // Fragment.instantiate loads it by reflection.
        setFragment(Fragment.instantiate(this, getIntent().getStringExtra("fragment_name")),
                getIntent().getBundleExtra("xt_intent_student_info"));
    }
}
