/*
 * A pair of int ids, the record id and the owning book id, with plain accessors and no other
 * fields.
 */
package com.neusoft.neuchild.data;

/**
 * EPUB读物的分页记录（xUtils数据库实体，按bookId查询）
 */
public class EpubPageInfo {
    private int id;
    private int bookId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
}
