/*
 * A Model for a free or limited-free item, holding an id, a VIP state code and a name, each with a
 * getter and setter.
 */
package com.neusoft.neuchild.data;

/**
 * 限时免费/免费商品
 */
public class GoodsLimitFree extends Model {
    private int id;
    /**
     * Raw int code; this class gives its values no meaning.
     */
    private int bookVipState;
    private String name;

    public GoodsLimitFree() {
    }

    public int getId() {
        return this.id;
    }

    public int getBookVipState() {
        return this.bookVipState;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBookVipState(int bookVipState) {
        this.bookVipState = bookVipState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
