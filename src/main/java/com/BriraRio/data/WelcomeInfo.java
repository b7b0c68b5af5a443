/*
 * VIP status, remaining time and reward for the welcome screen. Only the status passes through
 * VipStateConverter.
 */
package com.BriraRio.data;

import com.solvolix.net.converter.VipStateConverter;

public class WelcomeInfo extends Model {

    private int vipStatus;
    private int vipRemain;
    private int vipReward;

    /**
     * Converts on every call, so callers get the converted state, never the raw parsed integer.
     */
    public int getVipStatus() {
        return VipStateConverter.convert(vipStatus);
    }

    public int getVipRemain() {
        return vipRemain;
    }

    public int getVipReward() {
        return vipReward;
    }
}
