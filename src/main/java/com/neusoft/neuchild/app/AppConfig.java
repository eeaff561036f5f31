package com.neusoft.neuchild.app;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * 应用配置
 */
public class AppConfig {
    /** 渠道名（UMENG_CHANNEL） */
    public static String channel;

    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    /** 是否为平板（大屏）设备 */
    public boolean isPad() {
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

    /** 是否横屏 */
    public boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
