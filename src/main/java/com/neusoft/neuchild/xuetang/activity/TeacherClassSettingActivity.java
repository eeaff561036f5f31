/*
 * Phone host for class settings with a fixed title. TeacherClassTabFragment receives the launching
 * intent's extras as its arguments, or null if there were none.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.fragment.TeacherClassTabFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 班级设置（手机）：与平板同一页面，按班级分页
 */
public class TeacherClassSettingActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_class_setting);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setFragment(new TeacherClassTabFragment(), getIntent().getExtras());
    }
}
