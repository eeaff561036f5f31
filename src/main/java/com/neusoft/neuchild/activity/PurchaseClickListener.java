/*
 * On tap, reloads the discover page's own URL in its web view to return it to the first page; an
 * empty URL leaves the view as it is.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 发现页底栏的“发现”按钮（当前页）：回到发现页首页
 */
class PurchaseClickListener implements View.OnClickListener {
    private final DiscoverActivity activity;

    PurchaseClickListener(DiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.url.length() > 0) {
            activity.webView.loadUrl(activity.url);
        }
    }
}
