package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.fragment.coupon2.CouponHistoryFragment;

public class PrepaidCardBalanceActivity extends BaseUserActivity {

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new CouponHistoryFragment());
    }
}
