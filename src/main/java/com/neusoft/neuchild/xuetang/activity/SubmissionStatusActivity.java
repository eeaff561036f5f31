/*
 * Phone host for the homework submission page. The action bar shows the xt_intent_title extra, and
 * HomeworkDetailFragment receives all launching extras as its arguments.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.fragment.HomeworkDetailFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 作业提交情况（手机）：与平板同一页面，各班已交和未交的学生
 */
public class SubmissionStatusActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(getIntent().getStringExtra("xt_intent_title"));
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setFragment(new HomeworkDetailFragment(), getIntent().getExtras());
    }
}
