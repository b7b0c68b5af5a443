package com.BriraRio.purchase;

/**
 * 图书购买结果回调，result 为 0 表示支付成功。
 */
public interface PurchaseCallback {
    void onResult(int result, String message);
}
