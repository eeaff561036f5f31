package com.neusoft.neuchild.net;

/**
 * 网络请求结果回调（即 RankRequest.RankCallback）
 */
public class ApiCallbacks {

    public interface ResultCallback extends RankRequest.RankCallback {
    }
}
