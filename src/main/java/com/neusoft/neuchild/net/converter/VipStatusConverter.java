/*
 * Maps the server's VIP code to the local one: 1 and 2 pass through unchanged, and any other
 * value, such as 0, 3 or -1, becomes 0.
 */
package com.neusoft.neuchild.net.converter;

/**
 * 将服务器返回的VIP状态转换为本地VIP状态（0:未开通 1:有效 2:已过期）
 */
public class VipStatusConverter {

    // 服务器：1 有效，2 已过期，其他 未开通
    public static int toVipStatus(int vipStatus) {
        switch (vipStatus) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }
}
