/*
 * Callback for a tapped Book.
 */
package com.neusoft.neuchild.customerview;

import com.neusoft.neuchild.data.Book;

/**
 * 点击书城中的读物
 */
public interface OnBookClickListener {
    void onBookClick(Book book);
}
