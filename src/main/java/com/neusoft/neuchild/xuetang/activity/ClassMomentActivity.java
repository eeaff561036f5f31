package com.neusoft.neuchild.xuetang.activity;

/**
 * 班级圈（手机）：显示 fragment_name 指定的页面
 */
public class ClassMomentActivity extends AbsFragmentContainerActivity {
}
