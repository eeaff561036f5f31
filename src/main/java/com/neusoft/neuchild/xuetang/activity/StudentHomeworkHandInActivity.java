package com.neusoft.neuchild.xuetang.activity;

/**
 * 学生的作业（手机）：消息打开的作业和学生的答案，同老师端的 HomeworkResponseActivity
 */
public class StudentHomeworkHandInActivity extends HomeworkResponseActivity {
}
