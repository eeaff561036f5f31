/*
 * Thin wrappers over android.util.Log; debug and log behave the same. The first three pass the
 * message through String.valueOf, so a null message is logged as "null".
 */
package com.neusoft.neuchild.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable tr) {
        Log.e(tag, String.valueOf(message), tr);
    }

    public static void e(String tag, String message) {
        // Passes the message as is, unlike the other three methods.
        Log.e(tag, message);
    }
}
