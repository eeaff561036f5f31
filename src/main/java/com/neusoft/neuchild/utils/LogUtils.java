/*
 * Debug logging gated by the static DEBUG flag, which StatisticsHelper also passes to the
 * analytics SDK.
 */
package com.neusoft.neuchild.utils;

import android.util.Log;

public class LogUtils {
    /** 调试日志开关 */
    public static boolean DEBUG = false;

    public static void debug(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }
}
