/*
 * Relays each purchase result, a book id and a success flag, to the listener given at
 * construction; a null listener makes onBuyResult a no-op.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.Context;

/**
 * 书城购买结果：交给BuyListener
 */
public class BookStoreBuyTask {

    public interface BuyListener {
        void onBuyResult(int bookId, boolean success);
    }

    private final Context context;
    private final BuyListener listener;

    public BookStoreBuyTask(Context context, BuyListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void onBuyResult(int bookId, boolean success) {
        if (listener != null) {
            listener.onBuyResult(bookId, success);
        }
    }
}
