package com.neusoft.neuchild.net;

import android.content.Context;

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

    public void cancelAll() {
        RequestManager.cancelAll(tag);
    }

    /**
     * 表单请求，返回的json用Gson解析为 responseClass
     *
     * @param method 1 POST，0 GET
     */
    public <T> void request(int method, String url, Map<String, String> params, Class<T> responseClass,
                            final JsonCallback<T> callback) {
        GsonRequest<T> request = new GsonRequest<T>(method, url, params, responseClass, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
                    callback.onFailure(code, error.getMessage());
                }
            }
        });
        RequestManager.addRequest(request, tag);
    }
}
