/*
 * Sets the analytics SDK's debug mode to match LogUtils.DEBUG at the time init runs.
 */
package com.neusoft.neuchild.utils;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计初始化
 */
public class StatisticsHelper {

    public static void init() {
        MobclickAgent.setDebugMode(LogUtils.DEBUG);
    }
}
