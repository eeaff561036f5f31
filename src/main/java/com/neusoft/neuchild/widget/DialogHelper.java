/*
 * Shows an alert with a message, an optional title and one positive button, and returns the shown
 * dialog.
 */
package com.neusoft.neuchild.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 提示对话框：标题、内容和一个按钮，点按钮时回调
 */
public class DialogHelper {

    public static AlertDialog show(Context context, String title, String message, String button,
                                   final ClickCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // An empty or null button label falls back to "确定".
        builder.setPositiveButton(TextUtils.isEmpty(button) ? "确定" : button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    // There is no view here, so onViewClick gets null; callbacks used with this
                    // dialog must not dereference their argument.
                    callback.onViewClick(null);
                }
            }
        });
        return builder.show();
    }
}
