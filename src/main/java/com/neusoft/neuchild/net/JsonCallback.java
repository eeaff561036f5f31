package com.neusoft.neuchild.net;

import android.content.Context;
import android.text.TextUtils;

import com.neusoft.neuchild.utils.ToastUtils;

/**
 * Gson解析结果的回调：成功时onSuccess，失败时onFailure（有错误信息则提示）
 */
public class JsonCallback<T> {

    protected Context context;

    public JsonCallback(Context context) {
        this.context = context;
    }

    private boolean showToast = true;
    private boolean showDialog = true;

    public JsonCallback<T> setShowToast(boolean showToast) {
        this.showToast = showToast;
        return this;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public JsonCallback<T> setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public void onSuccess(T data) {
    }

    public void onFailure(int errorCode, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            ToastUtils.show(context, message, 0);
        }
    }
}
