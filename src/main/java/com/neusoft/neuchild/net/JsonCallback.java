package com.neusoft.neuchild.net;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.neusoft.neuchild.utils.ToastUtils;

/**
 * Gson解析结果的回调：成功时onSuccess，失败时onFailure（有错误信息则提示）
 */
public class JsonCallback<T> {

    protected Context context;

    public JsonCallback(Context context) {
        this.context = context;
    }

    public void onSuccess(T data) {
        hideLoadingView();
    }

    public void onFailure(int errorCode, String message) {
        hideLoadingView();
        if (context != null && !TextUtils.isEmpty(message)) {
            ToastUtils.show(context, message, 0);
        }
    }

    protected View loadingView;

    /** 请求期间显示加载中视图（可为 null） */
    public JsonCallback(View loadingView) {
        this(loadingView == null ? null : loadingView.getContext());
        this.loadingView = loadingView;
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
