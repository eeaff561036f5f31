/*
 * Carries a mobile number string and an integer bit value from an SMS code response.
 */
package com.neusoft.neuchild.data;

public class SmsCodeBit extends Model {
    private String mobile;
    private int bit;

    public SmsCodeBit() {
    }

    public String getMobile() {
        return this.mobile;
    }

    public int getBit() {
        return this.bit;
    }
}
