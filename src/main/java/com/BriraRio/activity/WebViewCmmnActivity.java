/*
 * Shows a WebViewFragment with the launching intent's extras passed through unchanged, after the
 * base activity setup and loader call.
 */
package com.BriraRio.activity;

import android.os.Bundle;

import com.app.fragment.WebViewFragment;
import com.kongyu.project.ApkEditorLoader;

public class WebViewCmmnActivity extends BaseUserActivity {
    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        showFragment(new WebViewFragment(), getIntent().getExtras());
    }
}
