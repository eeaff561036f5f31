/*
 * Echoes an analytics event, with an optional label joined as "event: label", to LogUtils.debug
 * under tag "event", and also as a short toast when LogUtils.DEBUG is set.
 */
package com.neusoft.neuchild.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 调试时回显统计事件
 */
public class ToastUtils2 {

    public static void show(Context context, String event, String label) {
        LogUtils.debug("event", event + ": " + label);
        if (LogUtils.DEBUG) {
            Toast.makeText(context, event + ": " + label, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, String event) {
        LogUtils.debug("event", event);
        if (LogUtils.DEBUG) {
            Toast.makeText(context, event, Toast.LENGTH_SHORT).show();
        }
    }
}
