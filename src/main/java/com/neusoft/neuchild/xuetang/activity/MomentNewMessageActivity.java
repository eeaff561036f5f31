/*
 * Phone host for class-moment new messages. The intent extras, or an empty Bundle when there are
 * none, become the MomentNewMessageFragment's arguments.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.xuetang.fragment.MomentNewMessageFragment;

/**
 * 班级圈新消息（手机）
 */
public class MomentNewMessageActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        setFragment(new MomentNewMessageFragment(), extras);
    }
}
