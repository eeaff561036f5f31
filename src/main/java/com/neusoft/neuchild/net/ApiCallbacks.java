/*
 * Holds ResultCallback, an empty alias of RankRequest.RankCallback.
 */
package com.neusoft.neuchild.net;

/**
 * 请求结果回调（与 RankRequest.RankCallback 相同）
 */
public class ApiCallbacks {

    public interface ResultCallback extends RankRequest.RankCallback {
    }
}
