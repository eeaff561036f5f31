/*
 * Detects the soft keyboard from layout changes. It listens to every global layout of the
 * activity's decor view, computes whether the keyboard is visible, and tells the listener only
 * when that answer changes.
 */
package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏的监听（根布局可见高度明显变小时视为键盘显示）
 */
public class SoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    private final View rootView;
    private SoftKeyboardListener listener;
    private boolean visible;

    public SoftKeyboardHelper(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(SoftKeyboardListener listener) {
        // A listener set later only hears about changes that happen after it is set.
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int height = rootView.getRootView().getHeight();
        // Example: a root height of 1920 and a visible bottom of 1000 give a gap of 920, above
        // 1920/4 = 480, so the keyboard counts as shown. A smaller gap, such as a navigation bar,
        // does not.
        boolean nowVisible = height > 0 && height - rect.bottom > height / 4;
        // visible starts false, so nothing is reported until the keyboard first appears.
        if (nowVisible != visible) {
            visible = nowVisible;
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(visible);
            }
        }
    }
}
