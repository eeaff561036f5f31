package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.widget.TextView;
import android.os.Looper;
import android.os.Handler;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框工具：确认框、加载框
 */
public class DialogUtils {
    private static Dialog loadingDialog;

    /** 确认框：点确定时调用 listener */
    public static void showConfirmDialog(Context context, String message, final View.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(null);
                        }
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /** 提示框：一个确定按钮，点击时调用 listener（可为null） */
    public static void showDialog(Context context, String message, final View.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(null);
                        }
                    }
                }).show();
    }

    public static void showLoading(Context context) {
        dismissLoading();
        loadingDialog = ProgressDialog.show(context, null, "加载中...");
    }

    public static void hideLoading() {
        dismissLoading();
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                // 宿主已销毁
            }
            loadingDialog = null;
        }
    }

    /** 主线程的Handler */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /** 提示信息 */
    public static void showPrompt(Context context, int resId) {
        ToastUtils.show(context, context.getString(resId), 0);
    }

    /** 文本框统一字体 */
    public static void styleTextView(TextView view) {
        AppUtils.setTypeface(view);
    }

    /** 界面回到前台时关闭遗留的加载对话框 */
    public static void onActivityResume(Activity activity) {
        if (loadingDialog != null && loadingDialog.getOwnerActivity() != null
                && loadingDialog.getOwnerActivity() != activity) {
            dismissLoading();
        }
    }

    public static void showProgressDialog(Context context) {
        showLoading(context);
    }

    public static void dismissProgressDialog() {
        dismissLoading();
    }
}
