/*
 * Base for the create-class and join-class screens, which all finish together when an "ExitApp"
 * broadcast arrives. The receiver is registered in onCreate and unregistered in onDestroy, which
 * ties it to the activity's lifetime.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * 收到 "ExitApp" 广播时一起关闭的页面（建班、入班流程）
 */
public class ExitManyActivity extends Activity {
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the Context rather than through LocalBroadcastManager, so senders must use
        // a global sendBroadcast with this action.
        registerReceiver(exitReceiver, new IntentFilter("ExitApp"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
