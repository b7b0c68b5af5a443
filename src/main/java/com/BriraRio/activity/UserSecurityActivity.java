/*
 * Loads the container layout and adds the security fragment into its layout_container view in one
 * fragment transaction.
 */
package com.BriraRio.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.BriraRio.R;
import com.BriraRio.fragment.account.SecurityFragment;
import com.kongyu.project.ApkEditorLoader;

public class UserSecurityActivity extends BaseUserActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.activity_container);
		ApkEditorLoader.load(this);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(R.id.layout_container, new SecurityFragment());
		ft.commit();
	}
	
	@Override
	protected String getPageTitle() {
		return null;
	}

}
