/*
 * Base class for store pages; it shows or hides the bottom bar when the layout has one.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

import com.neusoft.neuchild.R;

/**
 * 书城各页面（搜索、筛选）的基类
 */
public class BaseStoreActivity extends BaseActivity {

    /**
     * 书城共通的视图：返回按钮
     *
     * @param showBottomBar 是否显示底部栏
     */
    protected void initStoreViews(boolean showBottomBar) {
        // Must run after setContentView; before that no view is found and nothing changes.
        View bottomBar = findViewById(R.id.bottom_bar);
        if (bottomBar != null) {
            bottomBar.setVisibility(showBottomBar ? View.VISIBLE : View.GONE);
        }
    }
}
