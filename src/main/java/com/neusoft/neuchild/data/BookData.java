/*
 * Holds one Book from the detail response; the book has a getter but no setter.
 */
package com.neusoft.neuchild.data;

/**
 * 读物详情返回数据
 */
public class BookData extends Model {
    private Book book;

    public BookData() {
    }

    public Book getBook() {
        return this.book;
    }
}
