/*
 * Phone host for the teacher rename page. NameChangeFragment gets the xt_intent_name bundle as its
 * arguments, which is null when the caller sent no such bundle.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.fragment.NameChangeFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 老师修改姓名（手机）：原姓名在 xt_intent_name 中
 */
public class TeacherChangeNameActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_change_name);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setFragment(new NameChangeFragment(), getIntent().getBundleExtra("xt_intent_name"));
    }
}
