/*
 * Asks an OnLoadMoreListener for more items when a list stops scrolling with its last item
 * visible. onScroll records whether the end is in view, and onScrollStateChanged acts on that flag
 * once the list is idle.
 */
package com.neusoft.neuchild.customerview;

import android.widget.AbsListView;

import com.neusoft.neuchild.xuetang.view.recycler.OnLoadMoreListener;

/**
 * 列表滑到最后一项且停止滚动时加载更多
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final OnLoadMoreListener listener;
    private boolean atEnd;

    public EndlessScrollListener(boolean pauseOnScroll, boolean pauseOnFling, OnLoadMoreListener listener) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires each time scrolling stops at the end, so the listener may get repeated requests.
        if (scrollState == SCROLL_STATE_IDLE && atEnd && listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // First item 8 plus 4 visible out of 12 total sets atEnd; an empty list never sets it.
        atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }
}
