package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.customerview.BorderScrollView;

/**
 * 滚动到底部时加载下一页读物
 */
class ContentBorderListener implements BorderScrollView.BorderListener {
    private final BookStoreActivity activity;

    ContentBorderListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTop() {
    }

    @Override
    public void onBottom() {
        if (!activity.loadingMore && activity.books != null) {
            activity.loadingMore = true;
            BookStoreActivity.loadMoreBooks(activity, false, 2);
        }
    }
}
