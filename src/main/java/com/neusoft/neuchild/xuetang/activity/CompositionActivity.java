package com.neusoft.neuchild.xuetang.activity;

/**
 * 学生作文（手机）：显示 fragment_name 指定的页面
 */
public class CompositionActivity extends AbsFragmentContainerActivity {
}
