/*
 * SwipeRefreshLayout that reports pull-down refresh and reach-bottom loading through one listener,
 * tagged with a SwipeDirection. Pull-down arrives through the base class's refresh listener.
 * Load-more is detected by a scroll listener put on any AbsListView child. The owner ends either
 * one with stopRefreshing or setRefreshComplete, which also allows the next load-more.
 */
package com.neusoft.neuchild.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 上下拉刷新布局：下拉刷新，滑到底部时上拉加载
 */
public class NeuSwipeRefreshLayout extends SwipeRefreshLayout {

    public enum SwipeDirection {
        SWIPE_DOWN, SWIPE_UP
    }

    public interface OnRefreshListener {
        void onRefresh(SwipeDirection direction);
    }

    private OnRefreshListener refreshListener;
    private boolean swipeDownEnabled = true;
    private boolean swipeUpEnabled = true;
    private boolean loadingMore = false;

    public NeuSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public NeuSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null && swipeDownEnabled) {
                    refreshListener.onRefresh(SwipeDirection.SWIPE_DOWN);
                } else {
                    // Without a listener, or with pull-down disabled, the spinner the gesture
                    // started is cancelled at once.
                    setRefreshing(false);
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setSwipeDownEnabled(boolean enabled) {
        this.swipeDownEnabled = enabled;
        // Also disables the base layout, so the pull gesture itself is turned off.
        setEnabled(enabled);
    }

    public void setSwipeUpEnabled(boolean enabled) {
        this.swipeUpEnabled = enabled;
    }

    public void stopRefreshing() {
        loadingMore = false;
        setRefreshing(false);
    }

    /**
     * @param more true 上拉加载完成
     */
    public void setRefreshComplete(boolean more) {
        stopRefreshing();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof AbsListView) {
            ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // 用户滑到底部停下时加载下一页
                    if (scrollState == SCROLL_STATE_IDLE && swipeUpEnabled && !loadingMore && refreshListener != null
                            && view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1) {
                        // Set before calling out, so no second SWIPE_UP fires until stopRefreshing
                        // clears it. For example, 20 items with last visible position 19 trigger
                        // one load.
                        loadingMore = true;
                        refreshListener.onRefresh(SwipeDirection.SWIPE_UP);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                }
            });
        }
    }
}
