package com.neusoft.neuchild.xuetang.activity;

/**
 * 手机上显示 fragment_name 指定页面的界面
 */
public class StudentStudentDetailActivity extends AbsFragmentContainerActivity {
}
