package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.fragment.account.ChatFragment;
import com.kongyu.project.ApkEditorLoader;

public class FeedbackActivity extends BaseUserActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		showFragment(new ChatFragment());
	}

	@Override
	protected String getPageTitle() {
		return null;
	}
}
