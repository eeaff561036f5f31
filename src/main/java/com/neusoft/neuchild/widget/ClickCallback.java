/*
 * Routes View clicks to the abstract onViewClick, which DialogHelper also calls with a null view.
 */
package com.neusoft.neuchild.widget;

import android.view.View;

/**
 * 点击回调：子类在 onViewClick 中处理点击
 */
public abstract class ClickCallback implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
