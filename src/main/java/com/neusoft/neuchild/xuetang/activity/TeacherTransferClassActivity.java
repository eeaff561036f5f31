/*
 * Phone host for transferring a class. It has a fixed title, and TransferClassFragment receives
 * the launching intent's extras as its arguments, or null if there were none.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.fragment.TransferClassFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 转让班级（手机）
 */
public class TeacherTransferClassActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_transfer_class);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setFragment(new TransferClassFragment(), getIntent().getExtras());
    }
}
