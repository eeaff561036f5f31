package com.neusoft.neuchild.activity;

/**
 * 网页：标题 title、地址 url（与 WebViewCmmnPopupActivity 同一页面）
 */
public class WebViewCmmnActivity extends WebViewCmmnPopupActivity {
}
