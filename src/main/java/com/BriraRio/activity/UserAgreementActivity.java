/*
 * Shows AgreementFragment with no arguments through the base class's showFragment; this screen
 * reports a null page name.
 */
package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.fragment.account.AgreementFragment;
import com.kongyu.project.ApkEditorLoader;

public class UserAgreementActivity extends BaseUserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        showFragment(new AgreementFragment());
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
