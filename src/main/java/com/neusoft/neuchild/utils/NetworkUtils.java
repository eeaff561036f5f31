/*
 * Delegates the connectivity check to AppUtils.isNetworkAvailable.
 */
package com.neusoft.neuchild.utils;

import android.content.Context;

/**
 * 网络状态
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }
}
