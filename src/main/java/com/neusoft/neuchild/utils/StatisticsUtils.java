package com.neusoft.neuchild.utils;

import android.app.Fragment;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计：事件和页面
 */
public class StatisticsUtils {

    public static void onEvent(Context context, String page, String event) {
        MobclickAgent.onEvent(context, page, event);
    }

    public static void onPageStart(Fragment fragment, String pageName) {
        LogUtil.debug("StatisticsUtils", "页面开始：" + pageName);
    }

    public static void onPageEnd(Fragment fragment, String pageName) {
        LogUtil.debug("StatisticsUtils", "页面结束：" + pageName);
    }
}
