package com.neusoft.neuchild.net;

import java.util.Map;
import com.android.volley.VolleyError;
import com.android.volley.Response;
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

    /**
     * 发送请求，结果用Gson解析为responseClass
     *
     * @param method Volley的请求方法（0 GET，1 POST）
     */
    public <T> void request(int method, String url, Map<String, String> params, Class<T> responseClass,
                            final JsonCallback<T> callback) {
        GsonRequest<T> request = new GsonRequest<T>(method, url, params, responseClass, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(-1, null);
            }
        });
        RequestManager.addRequest(request, tag);
    }
}
