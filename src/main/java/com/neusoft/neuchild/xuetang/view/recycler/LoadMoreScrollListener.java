/*
 * Asks the listener for more items when a downward scroll shows the last item of a
 * LinearLayoutManager list. It also pauses the image loader while dragging or flinging, as
 * configured, and resumes it otherwise.
 */
package com.neusoft.neuchild.xuetang.view.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * RecyclerView 滚动到最后一项时通知加载更多；滚动和快速滑动时可暂停图片加载
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final OnLoadMoreListener listener;
    /**
     * Item count at the last load request; -1 means none yet, so the first time the end is reached
     * always triggers.
     */
    private int requestedCount = -1;

    public LoadMoreScrollListener(boolean pauseOnScroll, boolean pauseOnFling, OnLoadMoreListener listener) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        ImageLoader loader = ImageLoader.getInstance();
        // Does nothing until ImageLoader has been initialised.
        if (!loader.isInited()) {
            return;
        }
        if ((newState == RecyclerView.SCROLL_STATE_DRAGGING && pauseOnScroll)
                || (newState == RecyclerView.SCROLL_STATE_SETTLING && pauseOnFling)) {
            loader.pause();
        } else {
            // Idle, and any state whose pause flag is off, resumes loading.
            loader.resume();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward scrolls and other layout managers never trigger a load.
        if (dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        // 同一列表长度只请求一次，数据加入后列表变长才会再次请求
        if (count > 0 && count != requestedCount && manager.findLastVisibleItemPosition() >= count - 1
                && listener != null) {
            // Example: with 20 items, seeing position 19 calls onLoadMore and records 20; more
            // scrolling at 20 does nothing; once the list grows to 40, seeing position 39 calls it
            // again. If the count never changes, no further request is made.
            requestedCount = count;
            listener.onLoadMore();
        }
    }
}
