/*
 * When a share result arrives, closes the fragment's share dialog if it exists and is showing. The
 * result Intent itself is not read.
 */
package com.neusoft.neuchild.fragment.search;

import android.content.Intent;

import com.neusoft.neuchild.customerview.ShareDialog;

/**
 * 分享结果：关闭分享弹窗
 */
class ShareListener implements ShareDialog.ShareDialogListener {
    private final SearchBaseFragment fragment;

    ShareListener(SearchBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShareResult(Intent data) {
        if (fragment.shareDialog != null && fragment.shareDialog.isShowing()) {
            fragment.shareDialog.dismiss();
        }
    }
}
