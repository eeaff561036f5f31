/*
 * Phone host for collected moments. The intent extras, or an empty Bundle when there are none,
 * become the CollectionMomentFragment's arguments.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.fragment.CollectionMomentFragment;

/**
 * 收藏（手机）：承载收藏的动态
 */
public class CollectionMomentActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        setFragment(new CollectionMomentFragment(), extras);
    }
}
