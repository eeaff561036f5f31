/*
 * Wraps a credits value that is returned as a string.
 */
package com.neusoft.neuchild.data;

public class VipRecharge extends Model {
    private String credits;

    public VipRecharge() {
    }

    public String getCredits() {
        return this.credits;
    }
}
