/*
 * Calls onScrollToBottom each time a scroll comes to rest with the last item visible. Ongoing
 * scroll progress is ignored.
 */
package com.neusoft.neuchild.customerview;

import android.widget.AbsListView;

/**
 * 列表停止滚动且最后一项可见时通知ScrollState
 */
public class ScrollStateListener implements AbsListView.OnScrollListener {
    private final ScrollState state;

    public ScrollStateListener(ScrollState state) {
        this.state = state;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() > 0 skips an empty list, where the last visible position and count - 1 would
        // both be -1.
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            state.onScrollToBottom();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
