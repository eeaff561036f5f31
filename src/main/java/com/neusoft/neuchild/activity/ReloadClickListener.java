/*
 * Tapping the failure image retries the sign-in page. It hides the image, shows the progress bar
 * and web view again and reloads the current page, undoing what JdWebViewClient did on error.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 加载失败图片：点击重新加载京东页面
 */
class ReloadClickListener implements View.OnClickListener {
    private final JdSignInActivity activity;

    ReloadClickListener(JdSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.failImage.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.webView.setVisibility(View.VISIBLE);
        activity.webView.reload();
    }
}
