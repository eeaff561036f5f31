package com.neusoft.neuchild.net;

import java.util.Map;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.neuchild.net.manager.RequestManager;
import com.neusoft.neuchild.utils.LogUtil;

import java.util.Map;

/**
 * 页面的网络请求：按页面取消
 */
public class NetRequest2 {
    private static final String TAG = "NetRequest2";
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

    /**
     * 表单参数请求，结果用Gson解析后交给回调
     *
     * @param method 请求方式（Request.Method，1为POST）
     */
    public <T> void request(int method, String url, Map<String, String> params, Class<T> responseClass,
                            final JsonCallback<T> callback) {
        GsonRequest<T> request = new GsonRequest<T>(method, url, params, responseClass, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "request failed: " + tag, error);
                if (callback != null) {
                    int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
                    callback.onFailure(code, errorMessage(error));
                }
            }
        });
        if (callback != null) {
            callback.onStart();
        }
        RequestManager.addRequest(request, tag);
    }

    /** 服务器返回的错误信息（{"error": ...}），没有时为 Volley 的信息 */
    private static String errorMessage(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                JsonObject body = JsonParser.parseString(new String(error.networkResponse.data, "UTF-8")).getAsJsonObject();
                if (body.has("error")) {
                    return body.get("error").getAsString();
                }
            } catch (Exception e) {
                // 不是json
            }
        }
        return error.getMessage();
    }

    public void cancelAll() {
        RequestManager.cancelAll(tag);
    }
}
