package com.solvolix.net.converter;

/**
 * 服务器返回的VIP状态转换为User的vipState: 0 未开通, 1 VIP, 2 已过期.
 */
public class VipStateConverter {
    public static int convert(int state) {
        return state == 1 || state == 2 ? state : 0;
    }
}
