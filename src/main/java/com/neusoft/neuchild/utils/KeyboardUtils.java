package com.neusoft.neuchild.utils;

import android.app.Application;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtils {
    static InputMethodManager inputMethodManager;

    public static void init(Application app) {
        inputMethodManager = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
    }
}
