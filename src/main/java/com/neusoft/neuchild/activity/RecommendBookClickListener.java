/*
 * Inherits BookClickListener's click handling unchanged for books in a recommend list, keeping a
 * reference to that list view.
 */
package com.neusoft.neuchild.activity;

import android.widget.ListView;

/**
 * 点击推荐栏目中的读物：打开读物详情
 */
class RecommendBookClickListener extends BookClickListener {
    private final ListView listView;

    RecommendBookClickListener(BookStoreActivity activity, ListView listView) {
        super(activity);
        this.listView = listView;
    }
}
