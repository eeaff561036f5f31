/*
 * A GET StringRequest that decodes the body as UTF-8 instead of using the charset named in the
 * response headers, and keeps Volley's cache headers on the result.
 */
package com.neusoft.neuchild.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * GET请求，返回UTF-8文本
 */
class TextRequest extends StringRequest {

	TextRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the parent's header-based charset decoding.
			return super.parseNetworkResponse(response);
		}
	}
}
