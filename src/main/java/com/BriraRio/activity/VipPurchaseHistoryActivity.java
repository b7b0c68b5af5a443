/*
 * Shows the VIP purchase history screen. After the base setup and loader call, it shows a
 * VipPurchaseHistoryFragment and passes it the launching intent's extras unchanged.
 */
package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.fragment.vip.VipPurchaseHistoryFragment;
import com.kongyu.project.ApkEditorLoader;

public class VipPurchaseHistoryActivity extends BaseUserActivity {
    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        showFragment(new VipPurchaseHistoryFragment(), getIntent().getExtras());
    }
}
