/*
 * Response holding the amount and number of gift vouchers granted in connection with a mobile
 * number, with plain accessors and no derived values.
 */
package com.BriraRio.data;

/**
 * 跟手机号相关的信息
 */
public class ValidationMobileModel extends BaseModel {
    //赠送抵金券金额
    private int mGiftAmount;
    //赠送抵金券数量
    private int mGiftCount;

    public int getGiftAmount() {
        return mGiftAmount;
    }

    public void setGiftAmount(int giftAmount) {
        mGiftAmount = giftAmount;
    }

    public int getGiftCount() {
        return mGiftCount;
    }

    public void setGiftCount(int giftCount) {
        mGiftCount = giftCount;
    }
}
