/*
 * Phone host for the add-or-edit class page. It builds a fresh argument bundle holding the
 * add-class mode and, when present, every entry of the class bundle, and hands it to
 * AddClassFragment.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.fragment.AddClassFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 添加或修改班级（手机）：班级在 xt_intent_class_info 中
 */
public class TeacherAddClassActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_add_class);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        Bundle args = new Bundle();
        // The mode defaults to 2 when the caller sent none.
        args.putInt("xt_intent_add_class_intent", getIntent().getIntExtra("xt_intent_add_class_intent", 2));
        Bundle classBundle = getIntent().getBundleExtra("xt_intent_class_info");
        if (classBundle != null) {
            // Copied after the mode, so a class bundle carrying the same key overrides it.
            args.putAll(classBundle);
        }
        setFragment(new AddClassFragment(), args);
    }
}
