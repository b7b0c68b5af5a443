/*
 * Shows the same WebViewFragment as a popup by adding an is_popup flag to the intent's extras
 * before handing them over.
 */
package com.BriraRio.activity;

import android.os.Bundle;

import com.app.fragment.WebViewFragment;
import com.kongyu.project.ApkEditorLoader;

public class WebViewCmmnPopupActivity extends BaseUserActivity {
    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        Bundle extras;
        // Falls back to an empty Bundle when there is no intent or no extras, so the flag can
        // always be added.
        if (getIntent() == null || getIntent().getExtras() == null) {
            extras = new Bundle();
        } else {
            extras = getIntent().getExtras();
        }
        extras.putBoolean("is_popup", true);
        showFragment(new WebViewFragment(), extras);
    }
}
