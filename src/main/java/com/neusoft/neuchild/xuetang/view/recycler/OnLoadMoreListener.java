/*
 * Called when a list has scrolled to its end and more items should be loaded.
 */
package com.neusoft.neuchild.xuetang.view.recycler;

/**
 * 列表滚动到底部时加载更多
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
