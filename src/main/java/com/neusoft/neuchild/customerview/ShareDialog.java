/*
 * A popup window that adds nothing beyond the base constructor, plus a callback type that delivers
 * the share result Intent.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

/**
 * 书城的分享弹窗
 */
public class ShareDialog extends PopupWindow {

    /** 分享结果（SSO回调的Intent） */
    public interface ShareDialogListener {
        void onShareResult(Intent data);
    }

    public ShareDialog(Context context) {
        super(context);
    }
}
