package com.BriraRio.purchase.charge;

/**
 * 话费/微信支付结果的分发者。
 */
public class ChargeManager {
    public interface ChargeListener {
        void onPayStart();

        void onPaySuccess(int code);

        void onPayFailed(String code);
    }

    private static ChargeManager instance;
    private ChargeListener listener;

    public static synchronized ChargeManager getInstance() {
        if (instance == null) {
            instance = new ChargeManager();
        }
        return instance;
    }

    public void setListener(ChargeListener listener) {
        this.listener = listener;
    }

    public ChargeListener getListener() {
        return listener;
    }
}
