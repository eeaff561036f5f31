/*
 * Shows or hides one wrapped view by switching it between VISIBLE and GONE; a null view makes both
 * calls no-ops.
 */
package com.neusoft.neuchild.fragment;

import android.view.View;

/**
 * 页面无内容时显示的视图
 */
public class EmptyView {
    private final View view;

    EmptyView(View view) {
        this.view = view;
    }

    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
