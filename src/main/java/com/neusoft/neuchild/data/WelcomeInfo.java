/*
 * Holds the VIP status, remaining value and reward value from a welcome response.
 */
package com.neusoft.neuchild.data;

import com.neusoft.neuchild.net.converter.VipStatusConverter;

public class WelcomeInfo extends Model {
    private int vipStatus;
    private int vipRemain;
    private int vipReward;

    public WelcomeInfo() {
    }

    public int getVipStatus() {
        // The raw status code is mapped through VipStatusConverter before it is returned.
        return VipStatusConverter.toVipStatus(this.vipStatus);
    }

    public int getVipRemain() {
        return this.vipRemain;
    }

    public int getVipReward() {
        return this.vipReward;
    }
}
