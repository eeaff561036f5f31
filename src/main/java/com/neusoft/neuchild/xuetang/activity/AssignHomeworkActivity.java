package com.neusoft.neuchild.xuetang.activity;

/**
 * 布置作业（手机）：显示 fragment_name 指定的页面
 */
public class AssignHomeworkActivity extends AbsFragmentContainerActivity {
}
