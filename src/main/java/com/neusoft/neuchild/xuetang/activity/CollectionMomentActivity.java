package com.neusoft.neuchild.xuetang.activity;

import android.app.Fragment;
import android.os.Bundle;

/**
 * 收藏的班级圈（手机）
 */
public class CollectionMomentActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setFragment(Fragment.instantiate(this, "com.neusoft.neuchild.xuetang.fragment.CollectionMomentFragment"),
                getIntent().getExtras());
    }
}
