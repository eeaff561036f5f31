/*
 * Hides the soft keyboard, either for an activity's focused view by posting to the main thread or
 * at once for a given view's window. init stores an InputMethodManager in a package-visible field,
 * while both hide methods fetch their own from the context.
 */
package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtils {
    /**
     * Set by init; null until init runs.
     */
    static InputMethodManager inputMethodManager;
    /** 主线程的Handler */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Application app) {
        inputMethodManager = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
    }

    /**
     * 隐藏当前界面的软键盘（可在任意线程调用）
     */
    public static void hideKeyboard(final Context context) {
        // A context that is not an activity has no current focus to read, so the call does
        // nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        // Posted so the focus lookup and the IME call run on the main thread. The lookup therefore
        // happens after any work already queued there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                View focus = ((Activity) context).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // With no focused view there is no window token, so nothing is hidden.
                if (focus != null && imm != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
        });
    }

    /** 隐藏 view 所在窗口的软键盘 */
    public static void hideKeyboard(View view) {
        // Runs on the calling thread, unlike the Context overload.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
