/*
 * Static helpers for login input and login state.
 */
package com.neusoft.neuchild.xuetang.util;

/**
 * 输入检查
 */
public class LoginChecker {

    /** 去掉输入首尾空白和换行 */
    public static String filterInput(String input) {
        // Null becomes an empty string.
        if (input == null) {
            return "";
        }
        // Line breaks are removed anywhere in the text, not only at the ends, then surrounding
        // spaces are trimmed: " a\nb " gives "ab".
        return input.replaceAll("[\\r\\n]", "").trim();
    }

    /** 当前界面的用户已登录（非游客） */
    public static boolean isLoggedIn() {
        android.app.Activity activity = com.neusoft.neuchild.utils.DialogUtils.getCurrentActivity();
        // False when no activity is current, without asking DeviceUtils.
        return activity != null && com.neusoft.neuchild.utils.DeviceUtils.isLoggedIn(activity);
    }
}
