/*
 * Wraps a Volley GsonRequest that sends a JSON body. It forwards the parsed response to the
 * callback, logs failures and turns them into onFailure with the HTTP status, then queues the
 * request under this object's tag.
 */
package com.neusoft.neuchild.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.neusoft.neuchild.net.manager.RequestManager;
import com.neusoft.neuchild.utils.LogUtil;

/**
 * 发送json数据的网络请求，结果用Gson解析后交给回调
 */
public class GsonNetRequest {
	private static final String TAG = "GsonNetRequest";
	/**
	 * Used both in failure logs and as the tag the request is queued under.
	 */
	private final String tag;

	public GsonNetRequest(String tag) {
		this.tag = tag;
	}

	/**
	 * @param action        请求操作（Request.Method）
	 * @param url           请求url
	 * @param body          请求json数据
	 * @param responseClass 解析返回结果的VO对象类型
	 * @param callback      回调，可为null
	 */
	public <T> void send(int action, String url, String body, Class<T> responseClass, final JsonCallback<T> callback) {
		GsonRequest<T> request = new GsonRequest<T>(action, url, body, responseClass, new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				// With a null callback, the response is simply dropped.
				if (callback != null) {
					callback.onResponse(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, "request failed: " + tag, error);
				if (callback != null) {
					// With no HTTP response, such as a timeout or no connection, the code is -1;
					// otherwise it is the response status, such as 500.
					int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
					callback.onFailure(code, error.getMessage());
				}
			}
		});
		RequestManager.addRequest(request, tag);
	}
}
