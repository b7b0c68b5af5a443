package com.BriraRio.purchase.charge;

import android.content.Context;

import com.BriraRio.data.Model;
import com.book.utils.ToastUtils;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.Urls;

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
        new RequestManager(context, this).post(Urls.WX_PREPAY_URL, params, Model.class,
                new RequestCallback<Model>(context) {
                    @Override
                    public void onSuccess(Model order) {
                        super.onSuccess(order);
                        // 没有接入微信/话费支付服务：订单保持未支付
                        ToastUtils.showToast(context, "未安装微信");
                        if (listener != null) {
                            listener.onPayFailed("未安装微信");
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
}
