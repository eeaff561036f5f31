/*
 * Retry button on the discover page's network error view. With a network available it hides the
 * error view, shows the web view again and reloads the discover URL; without one the tap does
 * nothing.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.AppSettings;

/**
 * 网络错误时的“刷新”：有网络时重新加载发现页
 */
class RefreshClickListener implements View.OnClickListener {
    private final DiscoverActivity activity;

    RefreshClickListener(DiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppSettings.isNetworkAvailable(activity)) {
            activity.findViewById(R.id.rl_net_error).setVisibility(View.GONE);
            activity.webView.setVisibility(View.VISIBLE);
            activity.webView.loadUrl(activity.url);
        }
    }
}
