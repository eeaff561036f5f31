/*
 * Scroll-edge callback that asks for the next page of books when the bottom is reached. The top
 * edge is ignored.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.customerview.BorderScrollView;

/**
 * 滚动到底部时加载下一页读物
 */
class ContentBorderListener implements BorderScrollView.BorderListener {
    private final BookStoreActivity activity;
    /** 读物列表类型：2 内容标签，4 品牌 */
    private final int type;

    ContentBorderListener(BookStoreActivity activity) {
        // Defaults to type 2, the content-tag list.
        this(activity, 2);
    }

    ContentBorderListener(BookStoreActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onTop() {
    }

    @Override
    public void onBottom() {
        // loadingMore is set before the request, so further bottom events are ignored until it is
        // cleared. Nothing loads while books is null.
        if (!activity.loadingMore && activity.books != null) {
            activity.loadingMore = true;
            BookStoreActivity.loadMoreBooks(activity, false, type);
        }
    }
}
