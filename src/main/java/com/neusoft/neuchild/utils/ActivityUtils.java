package com.neusoft.neuchild.utils;

import android.content.Context;

import com.neusoft.neuchild.app.AppConfig;

/**
 * 界面常用工具：点击音效、平板判断、空串判断
 */
public class ActivityUtils {

    public static boolean isTablet() {
        return AppConfig.getInstance().isPad();
    }

    public static void playClickSound(Context context) {
        AppUtils.playClickEffect(context);
    }

    public static void playClickEffect(Context context) {
        AppUtils.playClickEffect(context);
    }

    public static boolean isEmpty(String text) {
        return AppUtils.isEmpty(text);
    }
}
