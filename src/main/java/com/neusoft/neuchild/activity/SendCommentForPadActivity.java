package com.neusoft.neuchild.activity;

/**
 * 大屏设备上对话框样式的发表评论界面
 */
public class SendCommentForPadActivity extends SendCommentActivity {
}
