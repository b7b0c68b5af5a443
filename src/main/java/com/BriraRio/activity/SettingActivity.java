/*
 * Hosts SettingFragment inside the BaseUserActivity shell as soon as the activity is created, and
 * reports no page name.
 */
package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.fragment.account.SettingFragment;
import com.kongyu.project.ApkEditorLoader;

public class SettingActivity extends BaseUserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        showFragment(new SettingFragment());
    }
    
    @Override
    protected String getPageName() {
    	return null;
    }
}
