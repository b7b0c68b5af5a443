package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

/**
 * 图书馆/学前教育网账户绑定手机的结果
 */
public class BindingPhone extends Model {
    @SerializedName(value = "jd_pin", alternate = "jdPin")
    private String jdPin;
    @SerializedName("org_type")
    private String orgType;

    public String getJdPin() {
        return jdPin;
    }

    public String getOrgType() {
        return orgType;
    }
}
