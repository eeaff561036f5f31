package com.neusoft.neuchild.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.neusoft.neuchild.net.manager.RequestManager;

import java.util.Map;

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

    /** GET url，结果按类型解析 */
    public <T> void fetch(String url, Class<T> type, JsonCallback<T> callback) {
        request(Request.Method.GET, url, null, type, callback);
    }

    /** 服务器相对路径的POST请求 */
    public <T> void request(String path, Map<String, String> params, Class<T> type, JsonCallback<T> callback) {
        request(Request.Method.POST, ApiUrls.SERVER + path, params, type, callback);
    }

    public <T> void request(int method, String url, Map<String, String> params, Class<T> type, final JsonCallback<T> callback) {
        GsonRequest<T> request = new GsonRequest<T>(method, url, params, type, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = error.networkResponse == null ? -999 : error.networkResponse.statusCode;
                callback.onFailure(code, callback.isShowToast() ? error.getMessage() : null);
            }
        });
        RequestManager.addRequest(request, tag);
    }

    public void cancelAll() {
        RequestManager.cancelAll(tag);
    }
}
