/*
 * An id and display name pair with plain accessors and no checks.
 */
package com.neusoft.neuchild.data;

/**
 * 书籍标签（品牌）
 */
public class BookLabel {
    /**
     * Defaults to 0 until set.
     */
    private int id;
    private String name;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
