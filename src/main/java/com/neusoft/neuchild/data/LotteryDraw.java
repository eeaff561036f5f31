/*
 * A Model with getter-only fields: the prize id as a String and an int count of credits.
 */
package com.neusoft.neuchild.data;

/**
 * 抽奖结果：中奖的奖品和获得的积分
 */
public class LotteryDraw extends Model {
    private String award_id;
    private int credits;

    public String getAward_id() {
        return this.award_id;
    }

    public int getCredits() {
        return this.credits;
    }
}
