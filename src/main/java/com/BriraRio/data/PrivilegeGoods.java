/*
 * Payment data holding a balance and an exchange rate, both as text that defaults to "0", and a
 * public list of cash coupons.
 */
package com.BriraRio.data;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeGoods extends BaseModel {
    private static final long serialVersionUID = 1L;

    public PrivilegeGoods() {
        super();
        mListCashCoupon = new ArrayList<CashCoupon>();
    }

    /**
     * Recreates the list when it is null, because the public field can be reassigned from outside;
     * null and duplicate coupons are added as given.
     */
    public void addCashCoupon(CashCoupon cashCoupon) {
        if (mListCashCoupon == null) {
            mListCashCoupon = new ArrayList<CashCoupon>();
        }
        mListCashCoupon.add(cashCoupon);
    }

    /** 余额（支付后账户余额展示） **/
    private String balance = "0";
    /** 人民币对积分币兑换比率 **/
    private String exchange_rate = "0";
    /** 抵用券列表 **/
    public List<CashCoupon> mListCashCoupon;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getExchange_rate() {
        return exchange_rate;
    }

    public void setExchange_rate(String exchange_rate) {
        this.exchange_rate = exchange_rate;
    }

}
