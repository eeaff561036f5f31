/*
 * Host launches an intent for a result with a request code.
 */
package com.neusoft.neuchild.xuetang.common;

import android.content.Intent;

/**
 * 由页面启动界面并接收结果
 */
public interface MomentOpenListener {
    void launchForResult(Intent intent, int requestCode);
}
