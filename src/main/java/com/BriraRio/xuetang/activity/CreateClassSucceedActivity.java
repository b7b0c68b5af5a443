/*
 * Shows the code of a newly created class, passed in as a ClassInfo extra, with two actions. One
 * opens the teacher main screen and finishes this one; the other opens a share popup to invite
 * students. Every start sends the local xt_local_exit_app broadcast. Views are found in
 * onActionBarReady and wired in initViews, which also keeps the ClassInfo that inviteStudents
 * later passes to the share provider.
 */
package com.BriraRio.xuetang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ShareHelper;
import com.BriraRio.xuetang.constants.SharePopup;
import com.BriraRio.xuetang.constants.TeacherShareProvider;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.kongyu.project.ApkEditorLoader;

public class CreateClassSucceedActivity extends BaseActivity{
	private SharePopup inviteHelper;

	private TextView successTextView;
	private TextView inviteTextView;
	private TextView enterTextView;

	private ClassInfo classInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setBaseStyleEnabled(false);
		setContentView(R.layout.activity_create_class_succeed);
		ApkEditorLoader.load(this);
	}

	@Override
	protected void onActionBarReady() {
		successTextView = (TextView) findViewById(R.id.tv_succeed_create);
		inviteTextView = (TextView) findViewById(R.id.tv_invite_students);
		enterTextView = (TextView) findViewById(R.id.go_in_xuetang);
	}

	@Override
	protected void initViews() {
		// The class info extra is required; without it getClass_code throws NullPointerException.
		classInfo = (ClassInfo) getIntent().getSerializableExtra("xt_intent_class_info");		
		String classCode = classInfo.getClass_code();
		// A null code leaves the layout's own text in place.
		if(classCode != null){
			successTextView.setText(classCode);
		}
		
		inviteHelper = new SharePopup(this);
		
		enterTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.onUserClick(getApplicationContext());
				AnalyticsUtils.trackEvent(getApplicationContext(), "\u73ed\u7ea7\u7801\u521b\u5efa\u73ed\u7ea7", "\u3010\u8fdb\u5165\u5b66\u5802\u3011\u70b9\u51fb");
				Intent intent = new Intent(CreateClassSucceedActivity.this, TeacherMainActivity.class);
				startActivity(intent);
				// Finishing here takes this screen off the back stack once the main screen opens.
				finish();
			}
		});
		

		inviteTextView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AppUtils.onUserClick(getApplicationContext());
				AnalyticsUtils.trackEvent(getApplicationContext(), "\u73ed\u7ea7\u7801\u521b\u5efa\u73ed\u7ea7", "\u3010\u9080\u8bf7\u5b66\u751f\u3011\u70b9\u51fb");
				inviteStudents(v);
			}
			
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		initActionBar();
	}

	protected void initActionBar() {
		// Sent only through LocalBroadcastManager, so it reaches receivers registered locally for
		// this action.
		Intent intent = new Intent();
		intent.setAction("xt_local_exit_app");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	private void inviteStudents(View anchorView) {
		AppUtils.onUserClick(getApplicationContext());
		// The share callbacks are empty, so completion, error and cancel are all ignored.
		inviteHelper.setShareListener(new ShareHelper.ShareCallback() {

					@Override
					public void onComplete(ShareHelper.SharePlatform plat) {
					}

					@Override
					public void onError(ShareHelper.SharePlatform plat,
							Throwable err) {
					}

					@Override
					public void onCancel(ShareHelper.SharePlatform plat) {
					}
				});

		try {
			// The logged-in teacher and the stored class info feed the share content. The popup is
			// anchored at the tapped view, and any exception is dropped, so nothing is shown.
			XtUserDataControl dataControl = new XtUserDataControl(getApplicationContext());
			TeacherInfo teacherInfo = dataControl.getLoginTeacher();
			
			TeacherShareProvider shareProvider = new TeacherShareProvider(this, teacherInfo, classInfo);
			inviteHelper.setShareInfoProvider(shareProvider);
			inviteHelper.show(anchorView);
		} catch (Exception ex) {
		}
	}

	
	@Override
	protected String getPageName() {
		return "班级已创建页";
	}

}
