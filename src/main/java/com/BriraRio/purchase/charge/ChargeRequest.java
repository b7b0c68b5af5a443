package com.BriraRio.purchase.charge;

import android.content.Context;
import android.net.Uri;

import com.BriraRio.data.AliPayOrderInfo;
import com.book.utils.ShareHelper;
import com.book.utils.ToastUtils;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.Urls;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信/话费支付下单：向服务器下预支付订单，再交给支付服务，结果通知 ChargeListener。
 */
public class ChargeRequest {
    public enum ChargeType {BOOK}

    private final Context context;

    public ChargeRequest(Context context) {
        this.context = context;
    }

    public void pay(ChargeType type, int userId, int goodsId) {
        pay(type, userId, goodsId, ChargeManager.getInstance().getListener());
    }

    public void pay(ChargeType type, int userId, int goodsId, final ChargeManager.ChargeListener listener) {
        if (listener != null) {
            listener.onPayStart();
        }
        Map<String, String> params = new HashMap<>();
        params.put("user", "" + userId);
        params.put("goods", "" + goodsId);
        new RequestManager(context, this).post(Urls.WX_PREPAY_URL, params, AliPayOrderInfo.class,
                new RequestCallback<AliPayOrderInfo>(context) {
                    @Override
                    public void onSuccess(AliPayOrderInfo order) {
                        super.onSuccess(order);
                        String failure = payWithWeixin(context, order.getOrderString());
                        if (failure != null && listener != null) {
                            listener.onPayFailed(failure);
                        }
                    }

                    @Override
                    public void onFailure(int failedCode, String failedMsg) {
                        super.onFailure(failedCode, failedMsg);
                        if (listener != null) {
                            listener.onPayFailed(failedMsg);
                        }
                    }
                });
    }

    /**
     * 把预支付订单（appid 以外的支付参数以 key=value&... 给出）交给微信支付。
     * 返回失败原因；请求已送出时返回 null，支付结果由微信回调。
     */
    public static String payWithWeixin(Context context, String orderString) {
        IWXAPI api = ShareHelper.getWXApi();
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(context, "未安装微信");
            return "未安装微信";
        }
        Uri order = Uri.parse("?" + orderString);
        PayReq req = new PayReq();
        req.appId = ShareHelper.WX_APP_ID;
        req.partnerId = order.getQueryParameter("partnerid");
        req.prepayId = order.getQueryParameter("prepayid");
        req.nonceStr = order.getQueryParameter("noncestr");
        req.timeStamp = order.getQueryParameter("timestamp");
        req.packageValue = order.getQueryParameter("package");
        req.sign = order.getQueryParameter("sign");
        return api.sendReq(req) ? null : "微信支付请求失败";
    }
}
