/*
 * Holds the credits from a VIP recharge response as a string, exposed read-only.
 */
package com.BriraRio.data;

/**
 * vip充值
 */
public class VipRecharge extends Model {

    private String credits;

    public String getCredits() {
        return credits;
    }
}
