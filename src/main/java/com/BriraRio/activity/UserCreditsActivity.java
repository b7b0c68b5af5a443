/*
 * Shows the current user's credit balance from the local user database and links to the credits
 * detail, the community store and a web page with the credit rules. One click handler serves the
 * back button and the three rows by switching on the view id. The login state read at creation
 * decides whether the title bar is hidden and whether closing plays a slide-out animation.
 */
package com.BriraRio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.solvolix.net.RequestManager;
import com.book.utils.AppUtils;
import com.kongyu.project.ApkEditorLoader;

public class UserCreditsActivity extends BaseUserActivity implements View.OnClickListener {
	private UserDbManager userService;
	private User user;

	private ImageButton backButton;
	private RelativeLayout detailLayout;
	private RelativeLayout shopLayout;
	private RelativeLayout ruleLayout;
	private TextView titleText;
	private TextView creditsText;
	private RequestManager creditsRequest;
	private boolean isLoggedIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.activity_user_credits);
		ApkEditorLoader.load(this);
		isLoggedIn = AppUtils.isLoggedIn(this);
		if (isLoggedIn) {
			setTitleVisible(false);
		}
		// initViews must run first because it assigns the views that bindClickListeners registers
		// on.
		initViews();
		bindClickListeners();
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		shopLayout.setOnClickListener(this);
		ruleLayout.setOnClickListener(this);
	}

	private void initViews() {
		userService = new UserDbManager(this);
		user = userService.getCurrentUser();

		backButton = (ImageButton) findViewById(R.id.btn_back_login);
		titleText = (TextView) findViewById(R.id.tv_page_title);
		titleText.setText("积分");
		creditsText = (TextView) findViewById(R.id.tv_credits);
		// Assumes getCurrentUser returns a user. The balance is the value read when the screen is
		// created, and nothing here refreshes it later.
		creditsText.setText("当前积分 " + user.getCredits());

		detailLayout = (RelativeLayout) findViewById(R.id.user_credits_detail);
		shopLayout = (RelativeLayout) findViewById(R.id.user_credits_shop);
		ruleLayout = (RelativeLayout) findViewById(R.id.user_credits_rule);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so that it replaces the default exit animation; it applies
		// only when the user was not logged in at creation.
		if (!isLoggedIn) {
			overridePendingTransition(0, R.anim.anim_age_right_out);
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back_login:
				finish();
				break;
			case R.id.user_credits_detail:
				startActivity(new Intent(this, UserCreditsDetailActivity.class));
				break;
			case R.id.user_credits_shop:
				startActivity(new Intent(this, CommunityStoreActivity.class));
				break;
			case R.id.user_credits_rule:
				// Opens the rules page in a popup web view with a fixed title, a fixed address and
				// margins enabled.
				Intent intent = new Intent(this, WebViewCmmnPopupActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "积分规则");
				bundle.putString("url", "http://downloads.publisher.example/downloads/credits_rule.html");
				bundle.putBoolean("with_margin", true);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
		}
	}
}
