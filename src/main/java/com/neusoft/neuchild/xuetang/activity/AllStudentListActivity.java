/*
 * Phone screen listing all students on the same class-tabbed page that tablets use. It titles the
 * action bar and hosts a ClassTabFragment with the intent's extras as its arguments.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.fragment.ClassTabFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 全部学生（手机）：与平板同一页面，按班级分页的学生列表
 */
public class AllStudentListActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_student_list);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setFragment(new ClassTabFragment(), getIntent().getExtras());
    }
}
