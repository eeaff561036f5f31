/*
 * A content tag reduced to an id and its display text, with plain accessors.
 */
package com.neusoft.neuchild.data;

/**
 * 内容标签
 */
public class BookTag {
    /**
     * Defaults to 0 until set.
     */
    private int id;
    private String text;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
