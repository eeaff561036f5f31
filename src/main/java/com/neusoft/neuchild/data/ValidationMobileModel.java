/*
 * Holds a gift amount and a gift count as integers, both settable, alongside what BaseModel
 * provides.
 */
package com.neusoft.neuchild.data;

public class ValidationMobileModel extends BaseModel {
    private int mGiftAmount;
    private int mGiftCount;

    public ValidationMobileModel() {
    }

    public int getGiftAmount() {
        return this.mGiftAmount;
    }

    public void setGiftAmount(int giftAmount) {
        this.mGiftAmount = giftAmount;
    }

    public int getGiftCount() {
        return this.mGiftCount;
    }

    public void setGiftCount(int giftCount) {
        this.mGiftCount = giftCount;
    }
}
