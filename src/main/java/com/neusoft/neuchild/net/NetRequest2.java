package com.neusoft.neuchild.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.neusoft.neuchild.net.manager.RequestManager;
import com.neusoft.neuchild.utils.LogUtil;

import org.json.JSONObject;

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

    public void cancelAll() {
        RequestManager.cancelAll(tag);
    }

    public void cancel() {
        cancelAll();
    }

    /** 一个接口请求：方法、地址和参数 */
    public static class ApiRequest {
        public final int method;
        public final String url;
        public final Map<String, String> params;

        public ApiRequest(int method, String url, Map<String, String> params) {
            this.method = method;
            this.url = url;
            this.params = params;
        }
    }

    public <T> void request(ApiRequest apiRequest, Class<T> responseClass, JsonCallback<T> callback) {
        request(apiRequest.method, apiRequest.url, apiRequest.params, responseClass, callback);
    }

    /**
     * 发送表单参数的请求，返回的json中code不为0时为失败（error为提示信息），否则用Gson解析为responseClass
     */
    public <T> void request(int method, String url, final Map<String, String> params, final Class<T> responseClass,
                            final JsonCallback<T> callback) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onFinish();
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code", "0");
                    if (!"0".equals(code)) {
                        callback.onFailure(Integer.parseInt(code), json.optString("error"));
                        return;
                    }
                    callback.onSuccess(GsonCreator.createGson().fromJson(response, responseClass));
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse failed: " + response, e);
                    callback.onFailure(-1, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFinish();
                callback.onFailure(error.networkResponse == null ? -1 : error.networkResponse.statusCode,
                        context == null ? "" : "网络连接失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        callback.onStart();
        RequestManager.addRequest(request, tag);
    }
}
