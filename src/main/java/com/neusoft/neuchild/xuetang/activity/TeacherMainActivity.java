package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;

/**
 * 老师主页：老师的班级、消息和“我的”页面在此（后续页面加入）
 */
public class TeacherMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_role_main);
        ((TextView) findViewById(R.id.xtrolemainTitleTextView)).setText(R.string.xt_teacher_main_title);
        TeacherInfo teacher = new XtUserDataControl(this).getLoginTeacher();
        if (teacher != null && teacher.getName() != null) {
            ((TextView) findViewById(R.id.xtrolemainNameTextView)).setText(teacher.getName() + "老师");
        }
    }
}
