/*
 * Calls the BuyBookCallback given at construction whenever onBought is called; a null callback
 * makes onBought do nothing.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.Context;

/**
 * 书城中的购买：购买完成后通知页面
 */
public class BookstoreAdapter {
    private final Context context;
    private final BuyBookCallback callback;

    public BookstoreAdapter(Context context, BuyBookCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void onBought() {
        if (callback != null) {
            callback.onBuy();
        }
    }

    public interface BuyBookCallback {
        void onBuy();
    }
}
