/*
 * Phone host for a single moment's detail page. The intent extras, or an empty Bundle when there
 * are none, become the MomentDetailFragment's arguments.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.fragment.MomentDetailFragment;

/**
 * 动态详情（手机）
 */
public class ClassMomentDetailActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        setFragment(new MomentDetailFragment(), extras);
    }
}
