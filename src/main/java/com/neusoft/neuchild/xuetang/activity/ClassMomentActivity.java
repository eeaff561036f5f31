/*
 * Phone host for the class moments home page. It passes the intent extras, or an empty Bundle when
 * there are none, to a ClassMomentFragment.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.fragment.ClassMomentFragment;

/**
 * 班级圈（手机）：承载班级圈首页
 */
public class ClassMomentActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        setFragment(new ClassMomentFragment(), extras);
    }
}
