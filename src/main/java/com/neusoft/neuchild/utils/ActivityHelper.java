/*
 * Wraps an Activity, and offers a static back-key handler that simply finishes the given Activity.
 */
package com.neusoft.neuchild.utils;

import android.app.Activity;

/**
 * Activity 跳转辅助
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /** 返回键：关闭当前页 */
    public static void onBackKey(Activity activity) {
        activity.finish();
    }
}
