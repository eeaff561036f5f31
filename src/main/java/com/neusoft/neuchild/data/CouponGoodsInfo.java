/*
 * Pairs a coupon with a goods entry in one mutable holder; unlike most classes here, it does not
 * extend Model.
 */
package com.neusoft.neuchild.data;

public class CouponGoodsInfo {
    private CouponInfo couponInfo;
    private GoodsInfo goodsInfo;

    public CouponInfo getCouponInfo() {
        return this.couponInfo;
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }

    public GoodsInfo getGoodsInfo() {
        return this.goodsInfo;
    }

    public void setGoodsInfo(GoodsInfo goodsInfo) {
        this.goodsInfo = goodsInfo;
    }
}
