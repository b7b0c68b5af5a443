/*
 * Shows a BindPhoneFragment in dialog mode. The gift flag, account type and user object are copied
 * from the launching intent into the fragment's arguments.
 */
package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.fragment.account.BindPhoneFragment;
import com.kongyu.project.ApkEditorLoader;

import java.io.Serializable;

public class UserBindingPhoneActivity extends BaseUserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        BindPhoneFragment fragment = new BindPhoneFragment();
        // Defaults to true when the caller omits the extra; account_type defaults to 0 and user to
        // null.
        boolean bindGetGiftFlag = getIntent().getBooleanExtra("bindGetGiftFlag", true);
        int accountType = getIntent().getIntExtra("account_type", 0);
        Serializable user = getIntent().getSerializableExtra("user");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDialog", true);
        bundle.putBoolean("bindGetGiftFlag", bindGetGiftFlag);
        bundle.putInt("account_type", accountType);
        bundle.putSerializable("user", user);

        showFragment(fragment, bundle);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
