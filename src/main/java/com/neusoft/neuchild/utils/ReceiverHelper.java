/*
 * Holds a shared receiver whose onReceive does nothing; reset replaces it with a new instance and
 * ignores its context.
 */
package com.neusoft.neuchild.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 购买结果广播的接收者，界面返回后注销并重置
 */
public class ReceiverHelper {
    /**
     * Public and mutable, so callers must unregister the same object they registered before reset
     * swaps it out.
     */
    public static BroadcastReceiver receiver = new PurchaseReceiver();

    public static void reset(Context context) {
        receiver = new PurchaseReceiver();
    }

    static class PurchaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
