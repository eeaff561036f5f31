/*
 * Holds retroactive sign-in data: the continuity counts, the missed date and the number of missed
 * days, the card count and the next prize.
 */
package com.neusoft.neuchild.data;

import com.google.gson.annotations.SerializedName;

public class Retroactive extends Model {
    /**
     * The field names use underscores, so Gson matches them directly to JSON keys spelled the same
     * way.
     */
    private int last_continuity_num;
    private int continuity_num;
    private String miss_date;
    private int miss_days;
    /**
     * The serialized name is the same as the field name, so the key stays "cardNum" even if the
     * field is renamed.
     */
    @SerializedName(
            value = "cardNum"
    )
    private int cardNum;
    private String nextPrize;
    private String toast;
    private int nextPrizeDays;

    public Retroactive() {
    }

    public int getLast_continuity_num() {
        return this.last_continuity_num;
    }

    public void setLast_continuity_num(int last_continuity_num) {
        this.last_continuity_num = last_continuity_num;
    }

    public int getContinuity_num() {
        return this.continuity_num;
    }

    public void setContinuity_num(int continuity_num) {
        this.continuity_num = continuity_num;
    }

    public String getMiss_date() {
        return this.miss_date;
    }

    public void setMiss_date(String miss_date) {
        this.miss_date = miss_date;
    }

    public int getMiss_days() {
        return this.miss_days;
    }

    public void setMiss_days(int miss_days) {
        this.miss_days = miss_days;
    }

    public int getCardNum() {
        return this.cardNum;
    }

    public void setCardNum(int cardNum) {
        this.cardNum = cardNum;
    }

    /**
     * Returns the toast text, which here is a plain string, unlike the SignAward object in Sign.
     */
    public String getSignAwardInfo() {
        return this.toast;
    }

    public int getNextPrizeDays() {
        return this.nextPrizeDays;
    }

    public String getNextPrize() {
        return this.nextPrize;
    }
}
