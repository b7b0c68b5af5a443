package com.BriraRio.data;

import android.text.TextUtils;

/**
 * 加积分结果(可附带勋章: 名称、说明、图片).
 */
public class AddCredits extends MedalList.Medal {
    private String credits;
    private int state;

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

    public boolean hasMedal() {
        return !TextUtils.isEmpty(getTitle());
    }
}
