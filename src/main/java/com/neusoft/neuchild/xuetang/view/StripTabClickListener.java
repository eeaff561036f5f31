/*
 * Switches the tab strip's pager to this tab's page on click. It reads StripTabView's clickEnabled
 * and viewPager fields when clicked, so changing clickEnabled takes effect without new listeners.
 */
package com.neusoft.neuchild.xuetang.view;

import android.view.View;

/**
 * 点击标签切换到对应页
 */
class StripTabClickListener implements View.OnClickListener {
    private final StripTabView view;
    private final int position;

    StripTabClickListener(StripTabView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (view.clickEnabled) {
            view.viewPager.setCurrentItem(position);
        }
    }
}
