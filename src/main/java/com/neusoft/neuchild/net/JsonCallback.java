package com.neusoft.neuchild.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.neusoft.neuchild.utils.ToastUtils;

/**
 * Gson解析结果的回调：成功时onSuccess，失败时onFailure（有错误信息则提示）
 */
public class JsonCallback<T> {

    protected Context context;

    protected Dialog loadingDialog;
    protected boolean showLoading = true;

    public JsonCallback(Context context) {
        this.context = context;
    }

    public JsonCallback(Handler handler) {
    }

    /** 请求期间显示加载框 */
    public JsonCallback(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
        if (loadingDialog != null) {
            this.context = loadingDialog.getContext();
        }
    }

    public JsonCallback<T> setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    /** 请求开始 */
    public void onStart() {
        if (showLoading && loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /** 请求结束（成功或失败之前） */
    public void onFinish() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void onSuccess(T data) {
    }

    public void onFailure(int errorCode, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            ToastUtils.show(context, message, 0);
        }
    }
}
