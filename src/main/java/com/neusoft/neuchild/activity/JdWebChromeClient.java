/*
 * Copies the web page's load progress, which WebView reports from 0 to 100, into the sign-in
 * activity's progress bar on each change.
 */
package com.neusoft.neuchild.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 京东页面加载进度
 */
class JdWebChromeClient extends WebChromeClient {
    private final JdSignInActivity activity;

    JdWebChromeClient(JdSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        activity.progressBar.setProgress(newProgress);
    }
}
