/*
 * Hosts the change-student-number fragment on a phone, created by class name, with the launching
 * extras as arguments, or an empty Bundle when the intent has none.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.app.Fragment;
import android.os.Bundle;

/**
 * 手机上显示 ChangeStudentNumFragment 的界面
 */
public class StudentChangeNumActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        setFragment(Fragment.instantiate(this, "com.neusoft.neuchild.xuetang.fragment.ChangeStudentNumFragment"), extras == null ? new Bundle() : extras);
    }
}
