/*
 * Holds app-wide settings in static fields and a singleton. The singleton answers screen questions
 * from the system configuration and keeps a most-recent-first list of opened books. init must run
 * before getVersionName, which needs the stored context.
 */
package com.neusoft.neuchild.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * 应用配置
 */
public class AppConfig {
    /** 渠道名（UMENG_CHANNEL） */
    public static String channel;
    /** 试读地址（版本信息里的probation-url） */
    public static String probationUrl;

    /** 读物下载缓存目录 */
    public static String bookCacheDir;
    /** 阅读记录各字段的分隔符 */
    public static final String recordSeparator = "|";

    private Context context;
    // 最近打开的读物，最新的在前
    private final java.util.LinkedList<Integer> recentBooks = new java.util.LinkedList<Integer>();

    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    /** 是否为平板（大屏）设备 */
    public boolean isPad() {
        // Masks out the screen-size class; LARGE and XLARGE both count as a pad.
        int size = Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isTablet() {
        return isPad();
    }

    public boolean isLargeScreen() {
        return isPad();
    }

    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** 产品名 */
    public String getProductName() {
        return "NeuChild";
    }

    public void init(Context context) {
        // Keeping the application context means an Activity passed in is not retained.
        this.context = context.getApplicationContext();
    }

    /** 当前版本名 */
    public String getVersionName() throws PackageManager.NameNotFoundException {
        // Throws NullPointerException if init was never called.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** 是否横屏 */
    public boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** 加入最近打开的读物 */
    public void addRecentBook(int bookId) {
        // Integer.valueOf makes this remove(Object) by value, not remove(int) by index; e.g. [5,
        // 3] then adding 3 gives [3, 5].
        recentBooks.remove(Integer.valueOf(bookId));
        recentBooks.addFirst(bookId);
    }
}
