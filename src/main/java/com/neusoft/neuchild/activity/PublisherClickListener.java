/*
 * Reacts to a tap on a publisher logo by clearing the store's current content and then showing
 * that publisher's page through the store's static helpers.
 */
package com.neusoft.neuchild.activity;

import android.widget.ListView;

import com.neusoft.neuchild.customerview.PublisherListAdapter;
import com.neusoft.neuchild.data.PublisherLogo;

/**
 * 点击品牌图标：显示该品牌的读物
 */
class PublisherClickListener implements PublisherListAdapter.OnLogoClickListener {
    private final BookStoreActivity activity;
    private final ListView listView;

    PublisherClickListener(BookStoreActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onLogoClick(PublisherLogo logo) {
        // Clearing comes before showPublisher, so the old content is gone before the publisher's
        // view is built.
        BookStoreActivity.clearContent(activity);
        BookStoreActivity.showPublisher(activity, logo);
    }
}
