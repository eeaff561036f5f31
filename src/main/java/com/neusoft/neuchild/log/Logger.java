/*
 * Writes a message to the Android debug log under the given tag.
 */
package com.neusoft.neuchild.log;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
