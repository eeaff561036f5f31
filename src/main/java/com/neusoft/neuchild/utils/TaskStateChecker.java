/*
 * Records whether the local book scan is done as one boolean in the "task_state" preferences. Once
 * set it stays true, because setCompleted is the only writer here and it only writes true.
 */
package com.neusoft.neuchild.utils;

import android.content.Context;

/**
 * 本地完成的任务（扫描本地读物）的状态
 */
public class TaskStateChecker {
    private static final String PREF = "task_state";
    private static final String KEY_SCANNED = "book_scanned";

    public static boolean isCompleted(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(KEY_SCANNED, false);
    }

    static void setCompleted(Context context) {
        // apply() saves in the background, but the in-memory value changes at once, so isCompleted
        // in the same process returns true right away.
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_SCANNED, true).apply();
    }
}
