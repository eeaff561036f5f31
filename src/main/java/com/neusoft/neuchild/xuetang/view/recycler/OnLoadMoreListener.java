package com.neusoft.neuchild.xuetang.view.recycler;

/**
 * 列表滑到底部时加载更多
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
