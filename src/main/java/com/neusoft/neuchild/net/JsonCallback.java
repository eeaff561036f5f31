/*
 * Base callback for parsed responses that also manages loading UI. onStart shows an optional
 * loading view and dialog, and onFinish hides the dialog. onResponse hides the view, then calls
 * onSuccess; onFailure hides the view and toasts the message. Subclasses override onSuccess, and
 * the setters return this for chaining.
 */
package com.neusoft.neuchild.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.neusoft.neuchild.utils.ToastUtils;

/**
 * Gson解析结果的回调：成功时onSuccess，失败时onFailure（有错误信息则提示）
 */
public class JsonCallback<T> {
    /**
     * Context for failure toasts; without it, no toast is shown.
     */
    protected Context callbackContext;

    protected Dialog loadingDialog;

    /**
     * Only decides whether onStart shows the dialog; onFinish dismisses a showing dialog either
     * way.
     */
    protected boolean showLoading = true;

    private View loadingView;

    private boolean showToast = true;

    private boolean showDialog = true;

    public JsonCallback() {
    }

    public JsonCallback(Context context) {
        this.callbackContext = context;
    }

    public JsonCallback(Handler handler) {
    }

    /** 请求期间显示加载框 */
    public JsonCallback(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
        if (loadingDialog != null) {
            this.callbackContext = loadingDialog.getContext();
        }
    }

    /** 请求发出时：显示加载视图或加载框 */
    public void onStart() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // A dialog is shown only if one was passed in and showLoading is still on.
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

    /** 收到解析后的结果：隐藏加载视图，交给 onSuccess */
    public void onResponse(T data) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Subclasses that override onResponse must call super to keep hiding the view and reaching
        // onSuccess.
        onSuccess(data);
    }

    /**
     * Empty by default; override it to use the data.
     */
    public void onSuccess(T data) {
    }

    public void onFailure(int errorCode, String message) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // A toast needs the flag on, a context and a non-empty message. For example, a failure
        // with a null message shows nothing.
        if (showToast && callbackContext != null && !TextUtils.isEmpty(message)) {
            ToastUtils.show(callbackContext, message, 0);
        }
    }

    public JsonCallback<T> setLoadingView(View loadingView) {
        this.loadingView = loadingView;
        return this;
    }

    public JsonCallback<T> withLoadingView(View loadingView) {
        // Same as setLoadingView.
        return setLoadingView(loadingView);
    }

    /** 失败时是否提示错误信息（setShowError 为同一开关） */
    public JsonCallback<T> setShowToast(boolean showToast) {
        this.showToast = showToast;
        return this;
    }

    public JsonCallback<T> setShowError(boolean showError) {
        // Same switch as setShowToast.
        return setShowToast(showError);
    }

    public JsonCallback<T> setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public JsonCallback<T> setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    /** 请求期间显示加载中视图（可为 null） */
    public JsonCallback(View loadingView) {
        // The context comes from the view, or stays null for a null view, in which case failure
        // toasts are off.
        this(loadingView == null ? null : loadingView.getContext());
        this.loadingView = loadingView;
        if (loadingView != null) {
            // The view is shown at construction, even before onStart.
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
