package com.BriraRio.adapter.vip.holder;

import com.BriraRio.data.Payment;

public class PaymentCallbacks {
    public interface OnPaymentSelected {
        void onPaymentSelected(Payment info);
    }
}
