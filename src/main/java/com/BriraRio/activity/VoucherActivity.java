/*
 * Shows the coupon screen by showing a ProxyCouponFragment after the base setup. Unlike the
 * sibling activities, it passes no intent extras to the fragment.
 */
package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.fragment.account.ProxyCouponFragment;
import com.kongyu.project.ApkEditorLoader;

public class VoucherActivity extends BaseUserActivity {
    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        showFragment(new ProxyCouponFragment());
    }
}
