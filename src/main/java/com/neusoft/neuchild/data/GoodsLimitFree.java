package com.neusoft.neuchild.data;

/**
 * 限时免费/免费商品
 */
public class GoodsLimitFree extends Model {
    private int id;
    private int bookVipState;

    public GoodsLimitFree() {
    }

    public int getId() {
        return this.id;
    }

    public int getBookVipState() {
        return this.bookVipState;
    }
}
