/*
 * Phone host for class affairs with a fixed title. ClassPagerFragment receives the launching
 * intent's extras as its arguments, or null if there were none.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.fragment.ClassPagerFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 班级事务（手机）：与平板同一页面，按班级分页
 */
public class TeacherClassThingsActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_class_thing);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setFragment(new ClassPagerFragment(), getIntent().getExtras());
    }
}
