/*
 * Loads the next VIP page when the grid's last row comes into view.
 */
package com.neusoft.neuchild.activity;

import android.widget.AbsListView;

/**
 * 滚动到底部且还有底部"加载更多"时加载下一页
 */
class BookScrollListener implements AbsListView.OnScrollListener {
    private final MoreVipBookActivity activity;

    BookScrollListener(MoreVipBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // E.g. a first visible item of 12 plus 8 visible items reaches a total of 20. The loading
        // flag blocks repeat calls during the same scroll, and loading also needs a footer to be
        // present.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !activity.loading
                && activity.bookGrid.getFooterViewCount() > 0) {
            activity.loadBooks(false);
        }
    }
}
