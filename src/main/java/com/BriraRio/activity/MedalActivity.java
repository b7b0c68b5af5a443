/*
 * Hosts MedalFragment as the whole content of a user screen, after calling
 * setFeatureEnabled(false) on the base class, and reports no page title.
 */
package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.fragment.account.MedalFragment;
import com.kongyu.project.ApkEditorLoader;

public class MedalActivity extends BaseUserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setFeatureEnabled(false);
        showFragment(new MedalFragment());
    }

    @Override
    protected String getPageTitle() {
        return null;
    }
}
