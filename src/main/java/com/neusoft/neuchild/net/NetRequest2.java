package com.neusoft.neuchild.net;

import android.content.Context;

import com.neusoft.neuchild.net.manager.RequestManager;

/**
 * 页面的网络请求：按页面取消
 */
public class NetRequest2 {
    private final Context context;
    private final Object tag;

    public NetRequest2(Context context, Object tag) {
        this.context = context;
        this.tag = tag;
    }

    public void cancelAll() {
        RequestManager.cancelAll(tag);
    }
}
