/*
 * Carries a pay id and a price as strings, both starting empty rather than null. The setters store
 * whatever is passed.
 */
package com.neusoft.neuchild.data;

/**
 * 订阅商品实体类
 */
public class BookSubscriptGoods {

    /**
     * 支付ID
     */
    private String payId = "";

    /**
     * 商品价格
     */
    private String price = "";

    public String getPayId() {
        return payId;
    }

    public String getPrice() {
        return price;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
