/*
 * A recommendation section: an id, a title and the list of Book objects shown under it, with plain
 * accessors.
 */
package com.neusoft.neuchild.data;

import java.util.List;

/**
 * 推荐栏目及其读物
 */
public class Recommend {
    private int id;
    private String title;
    /**
     * Null until set; setBooks stores the passed list itself, so later changes to that list show
     * through here.
     */
    private List<Book> books;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Book> getBooks() {
        return this.books;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }
}
