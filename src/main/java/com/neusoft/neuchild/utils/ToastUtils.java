/*
 * Shows Android toasts. Every overload ends in show(context, text, duration), where only a
 * duration of 1 gives a long toast and any other value a short one. showToast and showMessage are
 * aliases of show.
 */
package com.neusoft.neuchild.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * @param duration 0 短时，1 长时
     */
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        show(context, text, 0);
    }

    public static void show(Context context, int textResId) {
        // Resolves the text through the context; an unknown resource id throws
        // Resources.NotFoundException.
        show(context, context.getString(textResId), 0);
    }

    public static void showToast(Context context, String text) {
        show(context, text, 0);
    }

    public static void showToast(Context context, String text, int duration) {
        show(context, text, duration);
    }

    public static void showMessage(Context context, int textResId) {
        show(context, textResId);
    }

    public static void showToast(Context context, int resId) {
        show(context, context.getString(resId), 0);
    }
}
