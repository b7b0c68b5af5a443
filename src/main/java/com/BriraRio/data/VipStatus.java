package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

/**
 * VIP状态: 0 非VIP, 1 VIP, 2 过期.
 */
public class VipStatus extends Model {
    @SerializedName(value = "status", alternate = "is_vip_user")
    private int status;
    @SerializedName(value = "surplusTime", alternate = "surplus_time")
    private String surplusTime;
    @SerializedName(value = "expireDate", alternate = "expire_date")
    private String expireDate;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSurplusTime() {
        return surplusTime;
    }

    public void setSurplusTime(String surplusTime) {
        this.surplusTime = surplusTime;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
