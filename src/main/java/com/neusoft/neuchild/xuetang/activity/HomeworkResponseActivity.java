/*
 * Phone screen for a student's homework answers. The action bar title comes from the
 * xt_intent_title extra, and all extras go to a HomeworkResponseFragment.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.fragment.HomeworkResponseFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 学生的作业答案（手机）
 */
public class HomeworkResponseActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(getIntent().getStringExtra("xt_intent_title"));
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setFragment(new HomeworkResponseFragment(), getIntent().getExtras());
    }
}
