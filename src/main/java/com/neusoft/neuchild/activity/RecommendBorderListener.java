/*
 * Scroll-edge listener for the recommend page. Reaching the bottom starts loading more books
 * unless a load is already running or no book list exists yet; reaching the top does nothing.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.customerview.BorderScrollView;

/**
 * 推荐栏目页滚动到底部时加载下一页读物
 */
class RecommendBorderListener implements BorderScrollView.BorderListener {
    private final BookStoreActivity activity;

    RecommendBorderListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTop() {
    }

    @Override
    public void onBottom() {
        if (!activity.loadingMore && activity.books != null) {
            // The flag is set before loading starts, so further bottom events are ignored until
            // the loading code clears it.
            activity.loadingMore = true;
            BookStoreActivity.refreshRecommendations(activity);
        }
    }
}
