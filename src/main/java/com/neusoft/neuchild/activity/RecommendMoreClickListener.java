/*
 * Handles the "more" link of a recommendation row by clearing the store's current content and
 * showing that recommendation's full book list by its id and title.
 */
package com.neusoft.neuchild.activity;

import android.widget.ListView;

import com.neusoft.neuchild.customerview.OnMoreClickListener;
import com.neusoft.neuchild.data.Recommend;

/**
 * 点击推荐栏目的“更多”：显示该栏目的全部读物
 */
class RecommendMoreClickListener implements OnMoreClickListener {
    private final BookStoreActivity activity;
    private final ListView listView;

    RecommendMoreClickListener(BookStoreActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onMoreClick(Recommend recommend) {
        // Clearing comes before showRecommend, so the old content is gone before the new list is
        // set up.
        BookStoreActivity.clearContent(activity);
        BookStoreActivity.showRecommend(activity, recommend.getId(), recommend.getTitle());
    }
}
