/*
 * Opens the detail page for a tapped store book, passing its id. Request code 3 routes the result
 * back to this BookStoreActivity.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;

import com.neusoft.neuchild.customerview.OnBookClickListener;
import com.neusoft.neuchild.data.Book;

/**
 * 点击书城中的读物：打开读物详情（请求码3）
 */
class BookClickListener implements OnBookClickListener {
    final BookStoreActivity activity;

    BookClickListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookClick(Book book) {
        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra("book_id", book.getId());
        activity.startActivityForResult(intent, 3);
    }
}
