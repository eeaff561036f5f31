/*
 * Carries the VIP page response: the user's VIP status and expiry text, plus a list of categories,
 * each a nested Item holding a name and its books. Status and deadline have getters only, so they
 * are filled when the response is parsed. The category list can be replaced through setItems.
 */
package com.neusoft.neuchild.data;

import java.util.List;

/**
 * 书城VIP页：用户的VIP状态与各分类的VIP读物
 */
public class BookStoreVipBooks extends Model {
    /** 服务器VIP状态：1 有效，2 已过期，其他 未开通 */
    private int vipStatus;
    /**
     * Deadline stays as received text; no date parsing happens here.
     */
    private String vipDeadline;
    private List<Item> items;

    public int getVipStatus() {
        return vipStatus;
    }

    public String getVipDeadline() {
        return vipDeadline;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /** 一个分类：名称与读物 */
    public static class Item extends Model {
        private String name;
        private List<Book> books;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Book> getBooks() {
            return books;
        }

        public void setBooks(List<Book> books) {
            this.books = books;
        }
    }
}
