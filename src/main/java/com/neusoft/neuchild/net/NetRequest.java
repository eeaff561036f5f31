/*
 * Base for request helpers that hold a tag used to group, and later cancel, their queued requests.
 * It also provides two adapters that forward parser results and Volley errors to a
 * RankRequest.RankCallback.
 */
package com.neusoft.neuchild.net;

import com.neusoft.neuchild.net.parser.BaseParser;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.neusoft.neuchild.utils.LogUtil;

/**
 * 抽象的网络请求
 */
abstract public class NetRequest {

    private static final String TAG = "AbsNetRequest";

    protected Object requestTag;

    public NetRequest(Object requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * Passes the parser's error code and message straight through. A null callback simply drops
     * the result.
     */
    public class ResultListener implements BaseParser.ParseCallback {

        private RankRequest.RankCallback callback;
        public ResultListener(RankRequest.RankCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(int error, String msg) {
            if (null != callback)
                callback.onResult(error, msg);
        }
    }

    public class VolleyErrorListener implements Response.ErrorListener {

        private RankRequest.RankCallback callback;

        public VolleyErrorListener(RankRequest.RankCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.e(TAG, error.getMessage(), error.getCause());
            // Every error is logged. Code 1 with an empty message is reported only when there is
            // no HTTP response or its status is not 200, so an error carrying status 200 is logged
            // and nothing more.
            if (null != callback && (error.networkResponse == null || error.networkResponse.statusCode != 200))
                callback.onResult(1, "");
        }
    }

    public class ParamKeys {
        public static final String USER_ID = "user_id";
    }
}
