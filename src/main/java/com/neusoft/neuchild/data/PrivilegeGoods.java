package com.neusoft.neuchild.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Privilege goods holding cash coupons plus balance and exchange rate strings.
 */
public class PrivilegeGoods extends BaseModel {
    private static final long serialVersionUID = 1L;
    /**
     * Public and assignable from outside, which is why addCashCoupon rebuilds it when it is null.
     */
    public List<CashCoupon> mListCashCoupon = new ArrayList();
    /**
     * Both values default to "0" strings when not set, so they are never null unless set to null.
     */
    private String balance = "0";
    private String exchange_rate = "0";

    public PrivilegeGoods() {
    }

    /**
     * Recreates the list before adding if it was set to null, so a coupon added then always lands
     * in a list.
     */
    public void addCashCoupon(CashCoupon cashCoupon) {
        if (this.mListCashCoupon == null) {
            this.mListCashCoupon = new ArrayList();
        }

        this.mListCashCoupon.add(cashCoupon);
    }

    public String getBalance() {
        return this.balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getExchange_rate() {
        return this.exchange_rate;
    }

    public void setExchange_rate(String exchange_rate) {
        this.exchange_rate = exchange_rate;
    }
}
