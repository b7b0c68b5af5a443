/*
 * Opens ChangePasswordFragment in dialog mode, passing along the launching intent's extras plus
 * the mode flags.
 */
package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.fragment.account.ChangePasswordFragment;
import com.kongyu.project.ApkEditorLoader;

public class UserChangePasswdActivity extends BaseUserActivity {
    private boolean changePwdMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);

        changePwdMode = getIntent().getBooleanExtra("pwdFlag", true);
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        // Starts from the intent's extras so that caller-supplied keys reach the fragment. pwdFlag
        // defaults to true and is passed on as isChangePwd.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("isDialog", true);
        bundle.putBoolean("isChangePwd", changePwdMode);
        showFragment(fragment, bundle);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
