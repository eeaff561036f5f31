package com.neusoft.neuchild.net;

/**
 * 网络请求回调（与 RankRequest.RankCallback 相同：onResult(int, String)）
 */
public class ApiCallbacks {

    public interface ResultCallback extends RankRequest.RankCallback {
    }
}
