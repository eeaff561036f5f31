/*
 * Scroll listener that calls onLoadMore whenever the last item is on screen during a scroll
 * callback. It stores two pause flags alongside the load-more listener.
 */
package com.neusoft.neuchild.customerview;

import android.widget.AbsListView;

import com.neusoft.neuchild.xuetang.view.recycler.OnLoadMoreListener;

/**
 * 滚动到底部时加载更多
 */
public class ScrollLoadListener implements AbsListView.OnScrollListener {
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final OnLoadMoreListener listener;

    public ScrollLoadListener(boolean pauseOnScroll, boolean pauseOnFling, OnLoadMoreListener listener) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 20 items and 8 visible from index 12, 12 + 8 reaches 20 and triggers. The check
        // runs on every onScroll, so it fires repeatedly while the end stays visible. An empty
        // list never triggers.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            listener.onLoadMore();
        }
    }
}
