/*
 * Sends Umeng analytics events, either plain, as counts, or with attributes that always include
 * the page name. The page start and end hooks only write debug logs and send nothing.
 */
package com.neusoft.neuchild.utils;

import android.app.Fragment;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计：事件和页面
 */
public class StatisticsUtils {

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    /**
     * @param pageName 事件所在页面
     * @param eventId  事件
     * @param values   事件属性
     */
    public static void onEvent(Context context, String pageName, String eventId, Map<String, String> values) {
        // Copies the caller's map, so adding "page" leaves that map unchanged; a null map becomes
        // an empty one, and a "page" key in values is overwritten.
        Map<String, String> map = values == null ? new HashMap<String, String>() : new HashMap<String, String>(values);
        map.put("page", pageName);
        MobclickAgent.onEvent(context, eventId, map);
    }

    public static void onPageStart(Fragment fragment, String pageName) {
        // Only logged through LogUtil; the fragment argument is not used.
        LogUtil.debug("StatisticsUtils", "页面开始：" + pageName);
    }

    public static void onPageEnd(Fragment fragment, String pageName) {
        LogUtil.debug("StatisticsUtils", "页面结束：" + pageName);
    }

    /** 计数事件 */
    public static void onCountEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
