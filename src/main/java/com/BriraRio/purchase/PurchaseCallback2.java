package com.BriraRio.purchase;

import com.BriraRio.data.VipRecharge;

/**
 * VIP 购买回调，result 为 0 表示已支付并充值成功。
 */
public interface PurchaseCallback2 {
    void onStart();

    void onResult(int result, VipRecharge vipRecharge);

    void onError(String error);
}
