/*
 * Shows the registration fragment and passes it the extras from the launching intent.
 */
package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.fragment.account.RegisterFragment;
import com.kongyu.project.ApkEditorLoader;

public class UserSignUpActivity extends BaseUserActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		showFragment(new RegisterFragment(), getIntent().getExtras());
	}
	
	@Override
	protected String getPageTitle() {
		return null;
	}

}
