/*
 * Holds the daily sign-in result: continuity counts, missed days, credits, retroactive cards,
 * awards, and a toast object with the next prize.
 */
package com.neusoft.neuchild.data;

import java.util.List;

public class Sign extends Model {
    private String lottery;
    private String missDate;
    private int missDays;
    private int lastContinuityNum;
    private int continuityNum;
    private int credits;
    private int nextPrizeDays;
    private int retroactiveCard;
    private List<Award.AwardBean> award;
    /**
     * These are integer flags: isSigned and isCreditsAvailable report true only when the value is
     * exactly 1.
     */
    private int isSigned;
    /**
     * Parsed as a nested SignAward object, so the response must send toast as a JSON object here.
     */
    private SignAward toast;
    private int isCreditsAvailable;

    public Sign() {
    }

    public int getContinuityNum() {
        return this.continuityNum;
    }

    public int getLastContinuityNum() {
        return this.lastContinuityNum;
    }

    public String getMissDate() {
        return this.missDate;
    }

    public int getMissDays() {
        return this.missDays;
    }

    public boolean isSigned() {
        return this.isSigned == 1;
    }

    public int getCredits() {
        return this.credits;
    }

    public int getNextPrizeDays() {
        return this.nextPrizeDays;
    }

    public List<Award.AwardBean> getAward() {
        return this.award;
    }

    /**
     * The lottery value is a string flag; null or anything other than "1" gives false.
     */
    public boolean isLottery() {
        return this.lottery != null && this.lottery.equals("1");
    }

    public int getRetroactiveCard() {
        return this.retroactiveCard;
    }

    public SignAward getSignAwardInfo() {
        return this.toast;
    }

    public boolean isCreditsAvailable() {
        return this.isCreditsAvailable == 1;
    }

    /**
     * Holds the toast message and the next prize text as strings; both have setters, so an award
     * can be built by hand.
     */
    public static class SignAward extends Model {
        private String toast;
        private String nextPrize;

        public SignAward() {
        }

        public String getToast() {
            return this.toast;
        }

        public String getNextPrize() {
            return this.nextPrize;
        }

        public void setToast(String toast) {
            this.toast = toast;
        }

        public void setNextPrize(String nextPrize) {
            this.nextPrize = nextPrize;
        }
    }
}
