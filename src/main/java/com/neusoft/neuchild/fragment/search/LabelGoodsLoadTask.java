/*
 * Thin Runnable that builds a GoodsLoadTask from the same arguments, reordered to match that
 * constructor, and runs it on the caller's thread. All loading and messages come from that task.
 */
package com.neusoft.neuchild.fragment.search;

import com.neusoft.neuchild.data.Goods;

import java.util.List;

/**
 * 加载当前标签（"全部品牌"）的书籍
 */
class LabelGoodsLoadTask implements Runnable {
    private final GoodsLoadTask task;

    LabelGoodsLoadTask(SearchBaseFragment fragment, List<Goods> goods, boolean loadMore, String keyword,
                       String label, int offset) {
        task = new GoodsLoadTask(fragment, loadMore, keyword, label, goods, offset);
    }

    @Override
    public void run() {
        task.run();
    }
}
