/*
 * Callback interface that splits a RankCallback result into success and failure. onResult sends
 * state 0 to onSuccess and any other state to onFail, passing null params and msg cast to R, then
 * calls onComplete in both cases.
 */
package com.neusoft.neuchild.xuetang.activity;

import com.neusoft.neuchild.net.RankRequest;

/**
 * 请求过程的回调：结果为0时 onSuccess，否则 onFail，之后 onComplete
 */
interface Listener<P, R> extends RankRequest.RankCallback {
    void onPreExecute();

    void onException(Exception e);

    void onComplete();

    void onSuccess(P params, R result);

    void onFail(P params, R result);

    void onCancel();

    @Override
    default void onResult(int state, String msg) {
        if (state == 0) {
            onSuccess(null, (R) msg);
        } else {
            onFail(null, (R) msg);
        }
        onComplete();
    }
}
