package com.neusoft.neuchild.app;

/**
 * 应用配置
 */
public class AppConfig {
    /** 渠道名（UMENG_CHANNEL） */
    public static String channel;
}
