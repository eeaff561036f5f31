/*
 * Shows a list dialog of sharing targets and hands the chosen one to the ShareContentDialog set
 * beforehand.
 */
package com.neusoft.neuchild.xuetang.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.neusoft.neuchild.utils.ShareSdk;

/**
 * 分享菜单：选择平台后分享设置的内容
 */
public class PopupMenuHelper {
    /**
     * PLATFORMS and NAMES are matched by index, so the dialog position which selects
     * PLATFORMS[which]; both arrays need the same order and length.
     */
    private static final ShareSdk.SharePlatform[] PLATFORMS = {ShareSdk.SharePlatform.WEIXIN,
            ShareSdk.SharePlatform.WEIXIN_CIRCLE, ShareSdk.SharePlatform.QQ, ShareSdk.SharePlatform.SINA};
    private static final String[] NAMES = {"微信", "朋友圈", "QQ", "微博"};
    private final Activity activity;
    private ShareContentDialog content;

    public PopupMenuHelper(Activity activity) {
        this.activity = activity;
    }

    public void setContent(ShareContentDialog content) {
        this.content = content;
    }

    /**
     * With no content set, choosing an entry only closes the dialog.
     */
    public void show(View anchor) {
        new AlertDialog.Builder(activity).setItems(NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (content != null) {
                    content.share(PLATFORMS[which]);
                }
            }
        }).show();
    }
}
