package com.BriraRio.data;

/**
 * VIP 支付页底部的服务协议勾选项
 */
public class VipHint {
    private boolean agree;

    public boolean isAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }
}
