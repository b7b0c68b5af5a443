package com.BriraRio.purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.BriraRio.data.AliPayOrderInfo;
import com.BriraRio.purchase.alipay.AlipayResult;
import com.BriraRio.purchase.alipay.OrderRequest;
import com.BriraRio.purchase.charge.ChargeRequest;
import com.book.utils.PayChannel;
import com.book.utils.ToastUtils;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.Urls;

import java.util.HashMap;
import java.util.Map;

/**
 * VIP 购买：向服务器下预支付订单，再交给微信/支付宝支付。
 */
public class PurchaseManager {
    private final Context context;
    private final RequestManager requestManager;

    public PurchaseManager(Context context) {
        this.context = context;
        this.requestManager = new RequestManager(context, this);
    }

    public void purchase(final PayChannel channel, int userId, int vipType, final PurchaseCallback2 callback) {
        callback.onStart();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("vip_type", "" + vipType);
        String url = channel == PayChannel.ALI ? Urls.ALI_VIP_PREPAY_URL : Urls.WX_VIP_PREPAY_URL;
        requestManager.post(url, params, AliPayOrderInfo.class, new RequestCallback<AliPayOrderInfo>(context) {
            @Override
            public void onSuccess(AliPayOrderInfo order) {
                super.onSuccess(order);
                if (channel != PayChannel.ALI) {
                    if (ChargeRequest.payWithWeixin(context, order.getOrderString()) != null) {
                        callback.onResult(-1, null);
                    }
                    return;
                }
                new OrderRequest(context, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        AlipayResult result = new AlipayResult((Map<String, String>) msg.obj);
                        if (TextUtils.equals(result.getResultStatus(), "9000")) {
                            callback.onResult(0, null);
                        } else {
                            ToastUtils.showToast(context, result.getMemo());
                            callback.onResult(-1, null);
                        }
                    }
                }).payOrder(order.getOrderString());
            }

            @Override
            public void onFailure(int failedCode, String failedMsg) {
                super.onFailure(failedCode, failedMsg);
                callback.onError(null);
            }
        });
    }
}
