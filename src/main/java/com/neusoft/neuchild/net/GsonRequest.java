/*
 * A Volley request that sends either form parameters or a raw JSON string, and decodes the
 * response text into a given class using the shared Gson settings. The two public constructors fix
 * the mode. Parameter mode leaves the body and content type to Volley's defaults, which are built
 * from getParams. Body mode sends requestBody as UTF-8 with a JSON content type. Decoded objects
 * reach the listener through deliverResponse. Charset and JSON syntax failures become ParseError
 * for the error listener.
 */
package com.neusoft.neuchild.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.neusoft.neuchild.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * 将网络请求返回的json结果解析为响应数据
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * Used both to encode a JSON body and as the fallback charset when the response headers name
	 * none.
	 */
	protected static final String PROTOCOL_CHARSET = "utf-8";
	private static final String CONTENT_TYPE_JSON = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

	private Class<T> responseClass;
	private final Response.Listener<T> listener;
	private final Map<String, String> params;
	/**
	 * Each request builds its own Gson instance with GsonCreator's naming and adapters.
	 */
	private Gson gson = GsonCreator.createGson();
	/**
	 * Holds PARAMS_MODE or BODY_MODE, fixed at construction. getBodyContentType and getBody switch
	 * on it.
	 */
	private final int mode;
	private static final int PARAMS_MODE = 0;
	private static final int BODY_MODE = 1;
	private final String requestBody;

	private GsonRequest(int action, String url, int mode, Map<String, String> params, String requestBody, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(action, url, errorListener);
		this.responseClass = responseClass;
		this.listener = listener;
		this.mode = mode;
		this.requestBody = requestBody;

		// A null params map becomes an empty map, so getParams never returns null.
		if (params == null) {
			this.params = Collections.emptyMap();
		} else {
			this.params = params;
		}
	}

	/**
	 * 一般网络请求
	 *
	 * @param action       请求操作
	 * @param url          请求url
	 * @param params       请求参数
	 * @param responseType 解析返回结果的VO对象类型
	 * @param listener     成功响应监听器
	 * @param errorListener error monitor
	 */
	public GsonRequest(int action, String url, Map<String, String> params, Class<T> responseType, Response.Listener<T> listener,
					   Response.ErrorListener errorListener) {
		this(action, url, PARAMS_MODE, params, null, responseType, listener, errorListener);
	}

	/**
	 * 发送包裹着json数据的请求
	 *
	 * @param action       请求操作
	 * @param url          请求url
	 * @param requestBody  请求json数据
	 * @param responseType 解析返回结果的VO对象类型
	 * @param listener     成功响应监听器
	 * @param errorListener error monitor
	 */
	public GsonRequest(int action, String url, String requestBody, Class<T> responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(action, url, BODY_MODE, null, requestBody, responseType, listener, errorListener);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			// The charset is taken from the response Content-Type header, with utf-8 used when
			// none is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			LogUtil.log(responseClass.getSimpleName(), jsonString);
			T data = gson.fromJson(jsonString, responseClass);
			// The cache entry for the decoded result is derived from the response headers.
			result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		}

		return result;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	public String getBodyContentType() {
		String contentType;
		switch (mode) {
			case BODY_MODE:
				contentType = CONTENT_TYPE_JSON;
				break;
			default:
				// In parameter mode Volley's default form content type applies.
				contentType = super.getBodyContentType();
		}

		return contentType;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] bytes = null;
		switch (mode) {
			case BODY_MODE:

				try {
					// A null body sends no bytes. An encoding failure is only logged and also
					// leaves the body null.
					bytes = (requestBody == null) ? null : requestBody.getBytes(PROTOCOL_CHARSET);
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, PROTOCOL_CHARSET);
				}
				break;
			default:
				// Volley's default body encodes the params map returned by getParams.
				bytes = super.getBody();
		}

		return bytes;
	}

}
