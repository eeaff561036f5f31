/*
 * A serializable snapshot of the sign-in and lottery state: rule lines, the missed date and day
 * count, streak counts, make-up cards, today's sign-in flag, days to the next prize, the lottery
 * flag, the prize list and a toast message. Everything is read through getters except the toast,
 * which is a public field. ToastBean and AwardBean are serializable too, so the object graph can
 * be written to a Serializable stream when the lists themselves are serializable.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;
import java.util.List;

/**
 * 签到抽奖信息
 */
public class Award implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<String> rules;
    private String miss_date;
    private int miss_days;
    /**
     * A string, unlike last_continuity_num, which is an int, so comparing the two needs parsing.
     */
    private String continuity_num;
    private int last_continuity_num;
    private String retroactive_card;
    /**
     * An int flag, returned raw by its getter.
     */
    private int is_signed;
    private String next_prize_days;
    // "1":今天已抽奖
    private String lottery;
    private List<AwardBean> award;
    /**
     * Public and read directly; it has no getter.
     */
    public ToastBean toast;

    public List<String> getRules() {
        return this.rules;
    }

    public String getMiss_date() {
        return this.miss_date;
    }

    public int getMiss_days() {
        return this.miss_days;
    }

    public String getContinuity_num() {
        return this.continuity_num;
    }

    public int getLast_continuity_num() {
        return this.last_continuity_num;
    }

    public String getRetroactive_card() {
        return this.retroactive_card;
    }

    public int getIs_signed() {
        return this.is_signed;
    }

    public String getNext_prize_days() {
        return this.next_prize_days;
    }

    public String getLottery() {
        return this.lottery;
    }

    public List<AwardBean> getAward() {
        return this.award;
    }

    public static class ToastBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String toast;
        private String next_prize;

        public String getToast() {
            return this.toast;
        }

        public String getNext_prize() {
            return this.next_prize;
        }
    }

    public static class AwardBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String award_id;
        private String award_img_url;
        private String award_name;
        private String award_type;

        public String getAward_id() {
            return this.award_id;
        }

        public String getAward_img_url() {
            return this.award_img_url;
        }

        public String getAward_name() {
            return this.award_name;
        }

        public String getAward_type() {
            return this.award_type;
        }
    }
}
