/*
 * Pull-to-refresh handler for the VIP book list that reloads from the first page by calling the
 * activity's loadBooks with refresh set to true.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;

/**
 * 下拉刷新：重新加载第一页
 */
class RefreshListener implements PullToRefreshView.OnHeaderRefreshListener {
    private final MoreVipBookActivity activity;

    RefreshListener(MoreVipBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView<?> view) {
        activity.loadBooks(true);
    }
}
