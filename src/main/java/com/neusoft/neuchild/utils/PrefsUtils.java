/*
 * Reads and writes small app settings and counters in one private SharedPreferences file. Every
 * write uses commit(), which blocks until the value is saved. Keys are plain strings, and the
 * download counter key ends with the user id.
 */
package com.neusoft.neuchild.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置：首次启动、下载编号等
 */
public class PrefsUtils {
    private static final String PREFS_NAME = "neuchild_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 记录系统下载的编号（新版安装包） */
    public static void saveDownloadId(Context context, long downloadId) {
        prefs(context).edit().putLong("download_id", downloadId).commit();
    }

    /** 用户的下载次数（未绑定手机时限制） */
    public static int getDownloadCount(Context context, int userId) {
        // The key is per user: user 42 reads "download_count_42", and gets 0 when no entry exists.
        return prefs(context).getInt("download_count_" + userId, 0);
    }

    public static void increaseDownloadCount(Context context, int userId) {
        // Example: a stored 3 becomes 4, and a user with no entry goes from 0 to 1.
        prefs(context).edit().putInt("download_count_" + userId, getDownloadCount(context, userId) + 1).commit();
    }

    /**
     * 保存读物打开记录
     *
     * @param append 为true时追加到已有记录之后
     */
    public static void saveReadRecord(Context context, String record, boolean append) {
        String old = prefs(context).getString("read_record", "");
        // Records are joined with newlines. With append true, an old value "a" and record "b" give
        // "a\nb"; an empty old value, or append false, keeps only the new record.
        String value = append && old.length() > 0 ? old + "\n" + record : record;
        prefs(context).edit().putString("read_record", value).commit();
    }

    /** 护眼提醒是否开启 */
    public static boolean isEyesightEnabled(Context context) {
        // Off until a value is stored under "eyesight_enabled".
        return prefs(context).getBoolean("eyesight_enabled", false);
    }

    public static long getEyesightStartTime(Context context) {
        // 0 when no start time has been stored.
        return prefs(context).getLong("eyesight_start_time", 0);
    }

    public static void setEyesightStartTime(Context context, long time) {
        prefs(context).edit().putLong("eyesight_start_time", time).commit();
    }

    /** 累计用眼时间（毫秒） */
    public static long getEyesightUsedTime(Context context) {
        return prefs(context).getLong("eyesight_used_time", 0);
    }

    public static void setEyesightUsedTime(Context context, long time) {
        prefs(context).edit().putLong("eyesight_used_time", time).commit();
    }

    public static boolean isFirstStart(Context context) {
        // True until setFirstStart(context, false) has been stored.
        return prefs(context).getBoolean("first_start", true);
    }

    public static void setFirstStart(Context context, boolean firstStart) {
        prefs(context).edit().putBoolean("first_start", firstStart).commit();
    }

    /** 书架首次启动提示 */
    public static void setShowFirstStartTip(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_first_start_tip", show).commit();
    }

    /** 移动网络下载时是否提醒 */
    public static boolean isMobileDownloadAlertEnabled(Context context) {
        // Enabled by default when no value has been stored.
        return prefs(context).getBoolean("mobile_download_alert", true);
    }
}
