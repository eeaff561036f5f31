/*
 * Carries the user's favourite books as one list, with a plain getter and setter.
 */
package com.neusoft.neuchild.data;

import java.util.List;

/**
 * 用户收藏的读物列表
 */
public class BookFavorites extends Model {
    private List<Book> books;

    public List<Book> getBooks() {
        return books;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }
}
