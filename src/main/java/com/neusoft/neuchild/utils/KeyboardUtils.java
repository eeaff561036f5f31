package com.neusoft.neuchild.utils;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtils {
    static InputMethodManager inputMethodManager;

    public static void init(Application app) {
        inputMethodManager = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
    }

    /** 隐藏 view 所在窗口的软键盘 */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
