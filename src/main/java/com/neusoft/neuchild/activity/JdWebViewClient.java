/*
 * Drives the sign-in page's loading UI. Links stay inside the same WebView, the progress bar hides
 * when a page finishes, and on a load error the web view is hidden and the failure image shown.
 */
package com.neusoft.neuchild.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 京东页面加载：完成时隐藏进度条，出错时显示加载失败图片
 */
class JdWebViewClient extends WebViewClient {
    private final JdSignInActivity activity;

    JdWebViewClient(JdSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps navigation inside this WebView instead of
        // handing it to an outside browser.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        activity.progressBar.setVisibility(View.GONE);
        // Hiding the web view leaves only the failure image, which ReloadClickListener undoes.
        view.setVisibility(View.GONE);
        activity.failImage.setVisibility(View.VISIBLE);
    }
}
