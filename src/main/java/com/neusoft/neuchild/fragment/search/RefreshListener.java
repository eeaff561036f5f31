/*
 * Pull-down handler that flags the fragment as refreshing and starts a first-page reload with
 * startLoadThread(true, false).
 */
package com.neusoft.neuchild.fragment.search;

import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;

/**
 * 下拉刷新：重新加载第一页
 */
class RefreshListener implements PullToRefreshView.OnHeaderRefreshListener {
    private final SearchBaseFragment fragment;

    RefreshListener(SearchBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView<?> view) {
        // The flag is set before the load starts, so it is already on when results come back.
        fragment.isRefreshing = true;
        fragment.startLoadThread(true, false);
    }
}
