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
}
