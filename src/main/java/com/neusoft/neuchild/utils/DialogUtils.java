package com.neusoft.neuchild.utils;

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

    public static void showLoading(Context context) {
        dismissLoading();
        loadingDialog = ProgressDialog.show(context, null, "加载中...");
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

    public static void showProgressDialog(Context context) {
        showLoading(context);
    }

    public static void dismissProgressDialog() {
        dismissLoading();
    }
}
