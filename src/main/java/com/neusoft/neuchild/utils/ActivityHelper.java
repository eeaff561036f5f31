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
}
