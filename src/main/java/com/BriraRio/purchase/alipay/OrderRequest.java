package com.BriraRio.purchase.alipay;

import android.content.Context;
import android.os.Handler;

import com.BriraRio.data.AliPayOrderInfo;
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
                        // 没有接入支付宝支付服务：订单保持未支付
                        sendResult("4000", "未安装支付宝");
                    }

                    @Override
                    public void onFailure(int failedCode, String failedMsg) {
                        super.onFailure(failedCode, failedMsg);
                        sendResult("6002", failedMsg);
                    }
                });
    }

    private void sendResult(String status, String memo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", memo);
        handler.sendMessage(handler.obtainMessage(1, result));
    }
}
