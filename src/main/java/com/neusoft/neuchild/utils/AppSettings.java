/*
 * Reads and writes the tip-bubble flags shown on the store and user buttons in a private
 * SharedPreferences file, and forwards screen, tablet and network queries to AppUtils. Each flag
 * reads false until set, and the setters write a whole group of flags at once.
 */
package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * 界面设置：屏幕、网络、版本，以及书城/用户按钮上的提示气泡
 */
public class AppSettings {
    private static final String PREFS_NAME = "neuchild_point_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 记下屏幕大小 */
    public static void initActivity(Activity activity) {
        // Stores raw width and height in the current orientation into the same fields
        // AppUtils.initDisplay fills with the longer and shorter side, so whichever runs last
        // decides what getScreenRatio and getCoverSize see.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        AppUtils.setScreenWidth(dm.widthPixels);
        AppUtils.setScreenHeight(dm.heightPixels);
    }

    public static boolean isTablet(Context context) {
        return AppUtils.isTablet(context);
    }

    public static int getScreenWidth() {
        return AppUtils.getScreenWidth();
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package lookup fails.
            return "";
        }
    }

    // 书城气泡：新提示、更新、活动、公告
    public static boolean isNewStoreTip(Context context) {
        return prefs(context).getBoolean("store_tip", false);
    }

    public static boolean isNewStoreUpdate(Context context) {
        return prefs(context).getBoolean("store_update", false);
    }

    public static boolean isNewStoreEvent(Context context) {
        return prefs(context).getBoolean("store_event", false);
    }

    public static boolean isNewStoreNotice(Context context) {
        return prefs(context).getBoolean("store_notice", false);
    }

    /** 书城气泡已看过（false）后清除书城的新消息 */
    public static void setStorePointNew(Context context, boolean isNew) {
        // Sets all four store flags to the same value in one synchronous commit; false clears them
        // together, true marks them all new.
        prefs(context).edit().putBoolean("store_tip", isNew).putBoolean("store_update", isNew)
                .putBoolean("store_event", isNew).putBoolean("store_notice", isNew).commit();
    }

    // 用户气泡：新提示、公告
    public static boolean isNewUserTip(Context context) {
        return prefs(context).getBoolean("user_tip", false);
    }

    public static boolean isNewUserNotice(Context context) {
        return prefs(context).getBoolean("user_notice", false);
    }

    public static void setLoginPointNew(Context context, boolean isNew) {
        // Same pattern for the two user flags.
        prefs(context).edit().putBoolean("user_tip", isNew).putBoolean("user_notice", isNew).commit();
    }
}
