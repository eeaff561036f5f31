/*
 * Phone screen for setting the on-duty monitor. It titles the action bar and gives the
 * MonitorOndutyFragment the nested xt_intent_class_info bundle as its arguments, not the whole
 * extras.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.fragment.MonitorOndutyFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 值日小监督人设置（手机）：班级在 xt_intent_class_info 中
 */
public class ChangeMonitorActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_monitor_onduty);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setFragment(new MonitorOndutyFragment(), getIntent().getBundleExtra("xt_intent_class_info"));
    }
}
