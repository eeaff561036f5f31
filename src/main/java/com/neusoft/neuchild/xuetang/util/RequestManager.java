/*
 * Shows a list dialog of four share platforms and shares the current ClassInviteTask's title and
 * content to the one tapped, reporting through the listener.
 */
package com.neusoft.neuchild.xuetang.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.ShareSdk;

/**
 * 邀请分享弹框：选择平台后分享邀请内容
 */
public class RequestManager {
    /**
     * Matched to NAMES by position: the tapped index picks both the label and the platform, so the
     * two arrays must keep the same order and length.
     */
    private static final ShareSdk.SharePlatform[] PLATFORMS = {ShareSdk.SharePlatform.WEIXIN,
            ShareSdk.SharePlatform.WEIXIN_CIRCLE, ShareSdk.SharePlatform.QQ, ShareSdk.SharePlatform.SINA};
    private static final String[] NAMES = {"微信", "朋友圈", "QQ", "微博"};
    private final Context context;
    private ShareSdk.TaskListener listener;
    private ClassInviteTask task;

    public RequestManager(Context context) {
        this.context = context;
    }

    public void setListener(ShareSdk.TaskListener listener) {
        this.listener = listener;
    }

    public void setTask(ClassInviteTask task) {
        this.task = task;
    }

    public void show(View anchor) {
        new AlertDialog.Builder(context).setItems(NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Casts context to Activity, so the manager must be built with an Activity;
                // setTask must have been called before an item is tapped.
                ShareSdk.share((Activity) context, PLATFORMS[which], R.drawable.xt_img_teacher_me_avatar_default, null,
                        task.getTitle(), task.getContent(), listener);
            }
        }).show();
    }
}
