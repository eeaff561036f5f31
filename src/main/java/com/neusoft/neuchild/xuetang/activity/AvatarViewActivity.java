package com.neusoft.neuchild.xuetang.activity;

/**
 * 查看头像（手机）：显示 fragment_name 指定的页面
 */
public class AvatarViewActivity extends AbsFragmentContainerActivity {
}
