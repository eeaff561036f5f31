/*
 * Phone screen for assigning homework. It titles the action bar and hands the intent extras, which
 * carry the role and teacher id, straight to an AssignHomeworkFragment.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.fragment.AssignHomeworkFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 布置作业（手机）：老师（xt_intent_is_teacher 1）或值日班长（2）给 xt_intent_teacher_id 老师的班级布置作业
 */
public class AssignHomeworkActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_assign_homework);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setFragment(new AssignHomeworkFragment(), getIntent().getExtras());
    }
}
