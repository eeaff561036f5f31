package com.neusoft.neuchild.data;

/**
 * The credits value is kept as a string, not a number.
 */
public class PayByCoupon extends BaseModel {
    private String credits;

    public PayByCoupon() {
    }

    public String getCredits() {
        return this.credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }
}
