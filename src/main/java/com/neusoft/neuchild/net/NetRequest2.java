package com.neusoft.neuchild.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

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
     * 发送请求：参数为json数据，返回结果 code 为 0 时用 Gson 解析为 responseClass
     * @param method Request.Method（1 为 POST）
     */
    public <T> void sendRequest(int method, String url, Map<String, String> params, final Class<T> responseClass,
                                final JsonCallback<T> callback) {
        JSONObject body = params == null ? null : new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", 0);
                if (code != 0) {
                    callback.onFailure(code, response.optString("msg"));
                } else {
                    callback.onSuccess(GsonCreator.createGson().fromJson(response.toString(), responseClass));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
                callback.onFailure(code, null);
            }
        });
        RequestManager.addRequest(request, tag);
    }

    public <T> void request(int method, String url, Map<String, String> params, Class<T> responseClass,
                            JsonCallback<T> callback) {
        sendRequest(method, url, params, responseClass, callback);
    }
}
