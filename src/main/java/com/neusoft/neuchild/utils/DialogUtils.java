/*
 * Shows alert, confirm and loading dialogs and toasts for any screen, and tracks which activity is
 * on top. Every loading helper, under each alias, shares one static loadingDialog: showing one
 * dismisses the previous one, and dismissLoading clears the reference even if dismissing throws.
 * init must be called with the Application before getCurrentActivity returns anything; it records
 * the activity on create and resume and clears it when that same activity is destroyed. The button
 * listeners here receive null as their View argument, since the clicks come from dialog buttons.
 */
package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.widget.TextView;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.neusoft.neuchild.activity.UserBindingPhoneActivity;

/**
 * 对话框工具：确认框、加载框
 */
public class DialogUtils {
    /**
     * At most one loading dialog exists at a time; it holds its creating context until dismissed.
     */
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
        // Dismissing first keeps a second loading dialog from replacing the reference to one still
        // on screen.
        dismissLoading();
        // ProgressDialog.show needs a context that can host a window, such as an Activity.
        loadingDialog = ProgressDialog.show(context, null, "加载中...");
    }

    public static void hideLoading() {
        dismissLoading();
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            // dismiss can throw once the host window is gone; it is swallowed so the reference
            // below is still cleared.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                // 宿主已销毁
            }
            // A null field tells later calls that nothing is showing and releases the context.
            loadingDialog = null;
        }
    }

    /** 主线程的Handler */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    // 当前显示的界面
    private static Activity currentActivity;

    /** 记录当前显示的界面（应用启动时注册） */
    public static void init(Application application) {
        // Only create, resume and destroy update the field; the other callbacks are left empty.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Recording on create as well covers the time before the first resume.
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check keeps a newer activity: when B opens from A and resumes
                // before A is destroyed, A's destroy leaves B in place.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /** 下载确认框：立即下载 / 稍后下载 */
    public static void showDownloadDialog(final View.OnClickListener downloadListener,
                                          final View.OnClickListener laterListener, Context context) {
        new AlertDialog.Builder(context).setMessage("是否立即下载？")
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both listeners are called without a null check, so callers must pass two
                        // non-null listeners.
                        downloadListener.onClick(null);
                    }
                })
                .setNegativeButton("稍后下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        laterListener.onClick(null);
                    }
                }).show();
    }

    /** 提示绑定手机 */
    public static void showBindPhoneDialog(final Context context) {
        new AlertDialog.Builder(context).setMessage("下载次数已达上限，请先绑定手机")
                .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The context hosting the dialog also starts the binding screen, so an
                        // Activity context serves both.
                        context.startActivity(new Intent(context, UserBindingPhoneActivity.class));
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    public static void showMessage(Context context, int messageId) {
        // messageId is a string resource id, resolved by the builder.
        new AlertDialog.Builder(context).setMessage(messageId).setPositiveButton("确定", null).show();
    }

    /** 打开读物前关闭加载框 */
    public static void prepareOpenBook(Activity activity) {
        dismissLoading();
    }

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
        // Dismisses only when the loading dialog belongs to a different known activity; one owned
        // by the resuming activity, or with no recorded owner, stays open.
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

    /** 主线程Handler */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showProgress(Context context) {
        showLoading(context);
    }

    public static void dismissProgress() {
        dismissLoading();
    }

    public static void showToast(Context context, int resId) {
        ToastUtils.show(context, context.getString(resId), 0);
    }

    public static void showToast(Context context, String text) {
        ToastUtils.show(context, text, 0);
    }

    public static void showProgressDialog(Context context, String message) {
        showLoading(context);
    }

    public static void showDefaultProgress(Context context) {
        showLoading(context);
    }

    /** 提示文字（可在工作线程调用，在主线程显示） */
    public static void showToastText(final Context context, final String text) {
        // Posting to the main looper lets worker threads call this; the toast appears after the
        // main thread's current work.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(context, text, 0);
            }
        });
    }

    /** 对话框文字的字体（用系统字体） */
    public static void applyFont(TextView view) {
    }

    /** 移动网络下载提示：确定继续，取消放弃 */
    public static void showMobileNetworkDialog(View.OnClickListener sureListener, View.OnClickListener cancelListener, Context context) {
        // Shows the download dialog's message and buttons; both listeners must be non-null, as
        // that method calls them unchecked.
        showDownloadDialog(sureListener, cancelListener, context);
    }

    /** 移动网络下载提醒：继续时调用 sureListener，取消时调用 cancelListener（均可为null） */
    public static void showMobileNetworkAlert(final View.OnClickListener sureListener,
                                              final View.OnClickListener cancelListener, Activity activity) {
        // Unlike showDownloadDialog, each listener is null-checked, so passing null just closes
        // the dialog on that button.
        new AlertDialog.Builder(activity).setMessage("当前为移动网络，下载将消耗流量")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sureListener != null) {
                            sureListener.onClick(null);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) {
                            cancelListener.onClick(null);
                        }
                    }
                }).show();
    }
}
