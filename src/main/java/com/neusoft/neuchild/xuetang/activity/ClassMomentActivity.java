package com.neusoft.neuchild.xuetang.activity;

import android.app.Fragment;
import android.os.Bundle;

/**
 * 手机上显示 ClassMomentFragment 的界面
 */
public class ClassMomentActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        setFragment(Fragment.instantiate(this, "com.neusoft.neuchild.xuetang.fragment.ClassMomentFragment"), extras == null ? new Bundle() : extras);
    }
}
