/*
 * Dismisses the fragment's popup if it is showing, and consumes every touch.
 */
package com.neusoft.neuchild.fragment.search;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点击页面空白处关闭弹窗，且不把触摸传给下层页面
 */
class TouchListener implements View.OnTouchListener {
    private final SearchBaseFragment fragment;

    TouchListener(SearchBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.popupWindow != null && fragment.popupWindow.isShowing()) {
            fragment.popupWindow.dismiss();
        }
        // Returning true consumes the event, so views underneath never receive it.
        return true;
    }
}
