/*
 * Base activity for the module's screens. It adds a switch for the window's full-screen flag.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 学堂页面基类
 */
public class BaseActivity extends Activity {

    /** 是否全屏 */
    public void setFullScreen(boolean fullScreen) {
        // Adding or clearing FLAG_FULLSCREEN hides or shows the status bar for this window only.
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
