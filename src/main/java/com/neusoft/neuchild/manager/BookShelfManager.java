/*
 * Lists the books on the shelf by querying all rows through a BookDao built from the given
 * context.
 */
package com.neusoft.neuchild.manager;

import android.content.Context;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.storage.BookDao;

import java.util.List;

/**
 * 书架上的读物
 */
public class BookShelfManager {
    private final BookDao bookDao;

    public BookShelfManager(Context context) {
        bookDao = new BookDao(context);
    }

    public List<Book> getBooks() {
        return bookDao.queryAll();
    }
}
