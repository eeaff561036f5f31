package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;

/**
 * 学生主页：学生的班级、消息和“我的”页面在此（后续页面加入）
 */
public class StudentMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_role_main);
        ((TextView) findViewById(R.id.xtrolemainTitleTextView)).setText(R.string.xt_student_main_title);
        StudentInfo student = new XtUserDataControl(this).getLoginStudent();
        if (student != null && student.getName() != null) {
            ((TextView) findViewById(R.id.xtrolemainNameTextView)).setText(student.getName());
        }
    }
}
