/*
 * Shows a SignInFragment and passes it the launching intent's extras. When a child activity
 * started with request code 2, 6 or 7 returns, its result code and data go unchanged to this
 * activity's caller and the activity closes; other codes are ignored.
 */
package com.BriraRio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.BriraRio.fragment.account.SignInFragment;
import com.kongyu.project.ApkEditorLoader;

public class SignInActivity extends BaseUserActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        SignInFragment fragment = new SignInFragment();
        showFragment(fragment, this.getIntent().getExtras());
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
            case 6:
            case 7:
                setResult(resultCode, data);
                finish();
                break;
            default:
                break;
        }
    }
}
