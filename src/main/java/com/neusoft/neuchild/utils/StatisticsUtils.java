package com.neusoft.neuchild.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计事件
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
        Map<String, String> map = new HashMap<String, String>(values);
        map.put("page", pageName);
        MobclickAgent.onEvent(context, eventId, map);
    }
}
