/*
 * Shows the role selection fragment in the discovery content area.
 */
package com.neusoft.neuchild.activity;

import android.app.Activity;
import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.fragment.RoleSelectFragment;

/**
 * 学堂主页：选择身份（老师/学生）。老师注销最后一个班级后也回到这里重新注册（xt_teacher_is_register）
 */
public class DiscoveryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and replacing it again would rebuild it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.discoveryContentLayout, new RoleSelectFragment()).commit();
        }
    }
}
