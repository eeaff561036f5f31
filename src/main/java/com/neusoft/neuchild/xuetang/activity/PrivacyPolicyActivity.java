/*
 * Shows the privacy policy by inflating a static layout into a BaseActivity and adds no other
 * behavior.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;

/**
 * 隐私权声明
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_privacy_policy);
    }
}
