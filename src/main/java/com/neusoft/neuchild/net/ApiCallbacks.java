package com.neusoft.neuchild.net;

/**
 * 网络请求回调
 */
public class ApiCallbacks {

    public interface ResultCallback extends RankRequest.RankCallback {
    }
}
