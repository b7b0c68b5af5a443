/*
 * One payment option for display, with a name, a drawable icon resource, a pay channel and a
 * default flag.
 */
package com.BriraRio.data;

import android.support.annotation.DrawableRes;

import com.book.utils.PayChannel;

public class Payment {
    private String name;
    /**
     * Stored as an int; setDefault writes only 1 or 0, and isDefault treats any value other than 1
     * as false.
     */
    private int isDefault;
    @DrawableRes
    private int iconRes;
    private PayChannel payType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault == 1;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault ? 1 : 0;
    }

    public PayChannel getPayType() {
        return payType;
    }

    public void setPayType(PayChannel payType) {
        this.payType = payType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
