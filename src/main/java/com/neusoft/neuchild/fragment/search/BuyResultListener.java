/*
 * Listens for purchase results. Only on success does it send message 0 to the fragment's handler,
 * so the book list is redrawn. Failed purchases are ignored.
 */
package com.neusoft.neuchild.fragment.search;

import com.neusoft.neuchild.fragment.bookstore.BookStoreBuyTask;

/**
 * 购买结果：成功时刷新书单
 */
class BuyResultListener implements BookStoreBuyTask.BuyListener {
    private final SearchBaseFragment fragment;

    BuyResultListener(SearchBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBuyResult(int bookId, boolean success) {
        if (success) {
            fragment.handler.sendEmptyMessage(0);
        }
    }
}
