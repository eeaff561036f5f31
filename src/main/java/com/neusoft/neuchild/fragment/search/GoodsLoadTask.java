/*
 * Fetches one page of goods for a keyword through the fragment's syncManager and merges them into
 * the shared list. It then sends message 0 (refresh) and then 14 (load finished) to the fragment's
 * handler. It reads and writes fragment fields from whatever thread runs it.
 */
package com.neusoft.neuchild.fragment.search;

import java.util.ArrayList;
import java.util.List;

import com.neusoft.neuchild.data.Goods;

/**
 * 按关键字加载一页书籍，然后通知刷新（0）与加载结束（14）
 */
class GoodsLoadTask implements Runnable {
    private final SearchBaseFragment fragment;
    private final boolean loadMore;
    private final String keyword;
    private final String label;
    private final List<Goods> goods;
    private final int offset;

    GoodsLoadTask(SearchBaseFragment fragment, boolean loadMore, String keyword, String label, List<Goods> goods,
                  int offset) {
        this.fragment = fragment;
        this.loadMore = loadMore;
        this.keyword = keyword;
        this.label = label;
        this.goods = goods;
        this.offset = offset;
    }

    @Override
    public void run() {
        List<Goods> loaded = new ArrayList<Goods>();
        // Results go into a fresh list first, so the shared list changes only after the call
        // returns. A null label falls back to fragment.noneId.
        int code = fragment.syncManager.searchGoods(fragment.currentLabel, true, fragment.defaultStatus,
                fragment.noneId, label == null ? fragment.noneId : label, offset, fragment.pageSize,
                fragment.userId, loadMore ? 0 : 1, false, keyword, loaded, null);
        // The code is stored before the messages go out, so message 14 can use it to decide
        // whether to show the failure toast.
        fragment.result.setStatuscode(String.valueOf(code));
        // A first-page load replaces the list; a load-more appends to it.
        if (!loadMore) {
            goods.clear();
        }
        goods.addAll(loaded);
        fragment.pageOffset = offset;
        // Message 0 is sent before 14, so hasMore and the grid are updated before loading is
        // marked as over.
        fragment.handler.sendEmptyMessage(0);
        fragment.handler.sendEmptyMessage(14);
    }
}
