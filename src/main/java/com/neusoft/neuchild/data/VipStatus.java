/*
 * Plain holder for the VIP state and remaining days that UserDao.saveVipStatus writes to
 * preferences for the current user.
 */
package com.neusoft.neuchild.data;

/**
 * 用户VIP状态：vip_state 0未开通 1有效 2过期，vip_days剩余天数
 */
public class VipStatus extends Model {
    private int vipState;
    private int vipDays;

    public int getVipState() {
        return vipState;
    }

    public void setVipState(int vipState) {
        this.vipState = vipState;
    }

    public int getVipDays() {
        return vipDays;
    }

    public void setVipDays(int vipDays) {
        this.vipDays = vipDays;
    }
}
