package com.neusoft.neuchild.xuetang.activity;

/**
 * 页面间参数名
 */
public class ParamsKey {
    /** 建班/入班成功后进入学堂 */
    public static final String XUETANG_INTENT_CREATECLASSSUCCEED_FROMSCAN = "xuetang_intent_createclasssucceed_fromscan";
}
