/*
 * Sends page-scoped Volley requests and routes their results into a JsonCallback. Each request is
 * tagged with the tag given at construction and queued through RequestManager, so cancelAll or
 * cancel drops everything one page started in a single call. The convenience overloads all end in
 * request(int, ...), which posts form parameters, treats a non-"0" code in the reply as failure
 * and otherwise hands the Gson-built object to the callback. sendRequest is a separate path that
 * posts the parameters as a JSON body and reads "msg" instead of "error".
 */
package com.neusoft.neuchild.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.neusoft.neuchild.net.manager.RequestManager;
import com.neusoft.neuchild.utils.LogUtil;


/**
 * 页面的网络请求：按页面取消
 */
public class NetRequest2 {
    private static final String TAG = "NetRequest2";

    private final Context context;

    /**
     * Tag set on every request this instance queues; RequestManager.cancelAll matches requests by
     * this very object, so instances sharing one tag object are cancelled together.
     */
    private final Object tag;

    public NetRequest2(Context context, Object tag) {
        this.context = context;
        this.tag = tag;
    }

    /** 一个接口请求：方法、地址和参数 */
    public static class ApiRequest {
        /**
         * ApiRequest bundles the three arguments of request(int, ...) into one value; params may
         * be null, in which case getParams returns null and Volley writes no form body.
         */
        public final int method;
        public final String url;
        public final Map<String, String> params;

        public ApiRequest(int method, String url, Map<String, String> params) {
            this.method = method;
            this.url = url;
            this.params = params;
        }
    }

    /** GET url，结果按类型解析 */
    public <T> void fetch(String url, Class<T> type, JsonCallback<T> callback) {
        // Goes into the main overload with GET and null params, so only the url reaches the
        // server.
        request(Request.Method.GET, url, null, type, callback);
    }

    /** 服务器相对路径的POST请求 */
    public <T> void request(String path, Map<String, String> params, Class<T> type, JsonCallback<T> callback) {
        // The path is joined to ApiUrls.SERVER by plain string concatenation, so it must carry any
        // separator the base lacks.
        request(Request.Method.POST, ApiUrls.SERVER + path, params, type, callback);
    }

    /**
     * Unpacks the ApiRequest field by field; a null apiRequest throws here before anything is
     * queued.
     */
    public <T> void request(ApiRequest apiRequest, Class<T> responseClass, JsonCallback<T> callback) {
        request(apiRequest.method, apiRequest.url, apiRequest.params, responseClass, callback);
    }

    /**
     * 发送表单参数的请求：返回的json中code不为0时为失败（error为提示信息），否则用Gson解析为responseClass
     *
     * @param method 请求方式（Request.Method，1为POST）
     */
    public <T> void request(int method, String url, final Map<String, String> params, final Class<T> responseClass,
                            final JsonCallback<T> callback) {
        // The anonymous subclass overrides getParams so Volley form-encodes params into the body;
        // both listeners run on the main thread when RequestManager's queue delivers.
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Without a callback the reply is dropped unparsed.
                if (callback == null) {
                    return;
                }
                // onFinish comes before the outcome, so a caller sees onStart, then onFinish, then
                // onFailure or onResponse.
                callback.onFinish();
                try {
                    JSONObject json = new JSONObject(response);
                    // A reply without code counts as success: {"name":"a"} goes to Gson, while
                    // {"code":12,"error":"x"} or {"code":"12","error":"x"} becomes onFailure(12,
                    // "x").
                    String code = json.optString("code", "0");
                    if (!"0".equals(code)) {
                        callback.onFailure(parseCode(code), json.optString("error"));
                        return;
                    }
                    // Gson binds the whole reply text, code field included, to responseClass.
                    callback.onResponse(GsonCreator.createGson().fromJson(response, responseClass));
                } catch (Exception e) {
                    // Malformed JSON, a Gson type mismatch or an exception thrown inside
                    // onResponse all end up here as onFailure(-1, "").
                    LogUtil.e(TAG, "parse failed: " + response, e);
                    callback.onFailure(-1, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "request failed: " + tag, error);
                if (callback != null) {
                    callback.onFinish();
                    // With no HTTP reply (timeout, no connection) networkResponse is null and the
                    // code is -1; otherwise the HTTP status, for example 500, is passed on.
                    int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
                    callback.onFailure(code, errorMessage(error));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // onStart runs synchronously on the calling thread before the request is queued, so it
        // always precedes onFinish for this path.
        if (callback != null) {
            callback.onStart();
        }
        RequestManager.addRequest(request, tag);
    }

    /**
     * Non-numeric codes such as "E1" map to -1, the same value used for parse and network
     * failures, so callers cannot separate them by code.
     */
    private static int parseCode(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 服务器返回的错误信息（{"error": ...}），没有时为“网络连接失败” */
    private static String errorMessage(VolleyError error) {
        // The error body is decoded as UTF-8 JSON: {"error":"expired"} yields "expired", while an
        // HTML page or a body without error falls through to the fixed message.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                JSONObject body = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                if (body.has("error")) {
                    return body.getString("error");
                }
            } catch (Exception e) {
                // 不是json
            }
        }
        return "网络连接失败";
    }

    /**
     * Volley skips delivery for cancelled requests, so a callback that already got onStart may
     * never get onFinish.
     */
    public void cancelAll() {
        RequestManager.cancelAll(tag);
    }

    /**
     * Same effect as cancelAll.
     */
    public void cancel() {
        cancelAll();
    }

    /**
     * 发送请求：参数为json数据，返回结果 code 为 0 时用 Gson 解析为 responseClass
     * @param method Request.Method（1 为 POST）
     */
    public <T> void sendRequest(int method, String url, Map<String, String> params, final Class<T> responseClass,
                                final JsonCallback<T> callback) {
        // Each param becomes a string member of the JSON body, e.g. {"user":"3"}; null params send
        // no body.
        JSONObject body = params == null ? null : new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The code is read as an int with default 0 and the text comes from "msg", unlike
                // request's "error"; a string code such as "abc" reads as 0 and counts as success.
                int code = response.optInt("code", 0);
                if (code != 0) {
                    callback.onFailure(code, response.optString("msg"));
                } else {
                    callback.onResponse(GsonCreator.createGson().fromJson(response.toString(), responseClass));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures here carry no message, only the HTTP status or -1, and this path calls
                // neither onStart nor onFinish.
                int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
                callback.onFailure(code, null);
            }
        });
        RequestManager.addRequest(request, tag);
    }


    /** GET url，结果按类型解析 */
    public <T> void requestGet(String url, Class<T> type, JsonCallback<T> callback) {
        // Same as fetch.
        fetch(url, type, callback);
    }
}
