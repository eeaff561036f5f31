/*
 * WebView client for the discover page. It keeps link navigation inside the view and swaps the
 * page for an error layout on load errors.
 */
package com.neusoft.neuchild.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.neuchild.R;

/**
 * 发现页加载：页内链接在本页打开，出错时显示网络错误
 */
class DiscoverWebViewClient extends WebViewClient {
    private final DiscoverActivity activity;

    DiscoverWebViewClient(DiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps navigation inside this WebView.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Hides the page and shows the network error layout. Nothing in this class shows the
        // WebView again.
        view.setVisibility(View.GONE);
        activity.findViewById(R.id.rl_net_error).setVisibility(View.VISIBLE);
    }
}
