/*
 * Forwards analytics events to the Umeng MobclickAgent, either with a single label or with a
 * parameter map. trackEvent and onEvent do the same thing, as do trackEventWithParams and
 * onEventWithParams.
 */
package com.neusoft.neuchild.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 统计事件
 */
public class EventTracker {

    public static void trackEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onEventWithParams(Context context, String eventId, String label, Map<String, String> params) {
        // Writes the label into the caller's own map under "label", so the map is changed after
        // the call and any existing "label" entry is replaced; a null map throws here.
        params.put("label", label);
        MobclickAgent.onEvent(context, eventId, params);
    }

    public static void trackEventWithParams(Context context, String eventId, String label, Map<String, String> params) {
        onEventWithParams(context, eventId, label, params);
    }
}
