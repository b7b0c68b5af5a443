package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;
import android.text.TextUtils;
import java.io.Serializable;

/**
 * 加积分结果(可附带勋章).
 */
public class AddCredits extends Model implements Serializable {
    private String credits;
    private int state;
    private String name;
    private String illustrate;
    @SerializedName(value = "picUrl", alternate = "pic_url")
    private String picUrl;

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIllustrate() {
        return illustrate;
    }

    public void setIllustrate(String illustrate) {
        this.illustrate = illustrate;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public boolean hasMedal() {
        return !TextUtils.isEmpty(name);
    }
}
