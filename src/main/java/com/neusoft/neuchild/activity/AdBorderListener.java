/*
 * Starts loading the next page of store books when the ad page's scroll view reaches its bottom
 * edge.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.customerview.BorderScrollView;

/**
 * 广告页滚动到底部时加载下一页读物（品牌广告或推荐广告）
 */
class AdBorderListener implements BorderScrollView.BorderListener {
    private final BookStoreActivity activity;

    AdBorderListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTop() {
    }

    @Override
    public void onBottom() {
        // Skips while a load is running or before the first page has set books, so repeated bottom
        // events start only one load.
        if (activity.loadingMore || activity.books == null) {
            return;
        }
        activity.loadingMore = true;
        // Publisher id "-1" selects the recommendation refresh; any other id pages through that
        // publisher's books as type 1.
        if ("-1".equals(activity.publisherId)) {
            BookStoreActivity.refreshRecommendations(activity);
        } else {
            BookStoreActivity.loadMoreBooks(activity, false, 1);
        }
    }
}
