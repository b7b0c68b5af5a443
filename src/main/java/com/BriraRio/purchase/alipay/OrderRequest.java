package com.BriraRio.purchase.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.BriraRio.data.AliPayOrderInfo;
import com.alipay.sdk.app.PayTask;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.Urls;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝下单：向服务器取订单串，再交给支付宝支付，结果以 what=1、obj=结果 Map 发给 handler。
 */
public class OrderRequest {
    public enum OrderType {BOOK}

    private final Context context;
    private final Handler handler;

    public OrderRequest(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void pay(OrderType type, int userId, int goodsId) {
        Map<String, String> params = new HashMap<>();
        params.put("user", "" + userId);
        params.put("goods", "" + goodsId);
        new RequestManager(context, this).post(Urls.ALI_PREPAY_URL, params, AliPayOrderInfo.class,
                new RequestCallback<AliPayOrderInfo>(context) {
                    @Override
                    public void onSuccess(AliPayOrderInfo order) {
                        super.onSuccess(order);
                        payOrder(order.getOrderString());
                    }

                    @Override
                    public void onFailure(int failedCode, String failedMsg) {
                        super.onFailure(failedCode, failedMsg);
                        sendResult("6002", failedMsg);
                    }
                });
    }

    /** 交给支付宝支付（支付宝SDK要求在工作线程调用），结果 Map 发给 handler */
    public void payOrder(final String orderString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask((Activity) context).payV2(orderString, true);
                handler.sendMessage(handler.obtainMessage(1, result));
            }
        }).start();
    }

    private void sendResult(String status, String memo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", memo);
        handler.sendMessage(handler.obtainMessage(1, result));
    }
}
