/*
 * Shows the finished phone change as the third and last step. It reads the current user from the
 * local database, where the second step has just stored the new number. The number is shown masked
 * to its first three and last four characters, and every step indicator and connecting line gets
 * its green image. The only action is the back button, which closes the screen.
 */
package com.BriraRio.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.book.utils.AppUtils;
import com.book.utils.AnalyticsUtils;
import com.kongyu.project.ApkEditorLoader;

public class ChangePhoneThirdStepPhoneActivity extends BaseUserActivity implements View.OnClickListener {

	private TextView titleView;
	private ImageButton backButton;
	private TextView bindedPhoneView;
	private TextView headerTextView;
	private ImageView stepOneView;
	private ImageView stepTwoView;
	private ImageView stepThreeView;
	private ImageView darkLineOneView;
	private ImageView darkLineTwoView;
	private RelativeLayout rootLayout;
	private User user;
	private UserDbManager userManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(ChangePhoneThirdStepPhoneActivity.this);
		setContentView(R.layout.change_phone_third);
		ApkEditorLoader.load(ChangePhoneThirdStepPhoneActivity.this);
		initViews();
	}

	private void initViews() {
		// Counted once each time the screen is created, since initViews runs only from onCreate.
		AnalyticsUtils.trackEvent(ChangePhoneThirdStepPhoneActivity.this, "更换手机第三步_页面弹出次数");
		// The android.R.id.text1 view serves as the header text here; on tablets it is centred
		// horizontally inside the square panel.
		headerTextView=(TextView) findViewById(android.R.id.text1);
		if (AppUtils.isTablet(this)) {
			setTabletLayout(false);
			rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();

			lp.width = AppUtils.dp2px(500, ChangePhoneThirdStepPhoneActivity.this);
			lp.height = lp.width;
			rootLayout.setBackgroundResource(R.drawable.corner_bg);
			headerTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		userManager = new UserDbManager(this);
		user = userManager.getCurrentUser();

		backButton = (ImageButton) findViewById(R.id.btn_back_login);
		titleView = (TextView) findViewById(R.id.tv_page_title);
		bindedPhoneView = (TextView) findViewById(R.id.binded_phone);
		stepOneView = (ImageView) findViewById(R.id.iv_step_1);
		stepTwoView = (ImageView) findViewById(R.id.iv_step_2);
		stepThreeView = (ImageView) findViewById(R.id.iv_step_3);
		darkLineOneView = (ImageView) findViewById(R.id.iv_dark_line_1);
		darkLineTwoView = (ImageView) findViewById(R.id.iv_dark_line_2);

		titleView.setText(R.string.change_phone);
		// The format receives the first three characters and everything from index 7 onwards; for
		// an 11-character number such as 12345678901 that is 123 and 8901.
		bindedPhoneView.setText(getString(R.string.your_phone, user.getMobile().substring(0, 3),
				user.getMobile().substring(7)));

		backButton.setOnClickListener(this);

		stepOneView.setBackgroundResource(R.drawable.img_change_phone_step1_green);
		stepTwoView.setBackgroundResource(R.drawable.img_change_phone_step2_green);
		stepThreeView.setBackgroundResource(R.drawable.img_change_phone_step3_green);
		darkLineOneView.setBackgroundResource(R.drawable.img_change_phone_greenline);
		darkLineTwoView.setBackgroundResource(R.drawable.img_change_phone_greenline);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_login:
			// Back only finishes this screen; both earlier steps finished themselves when moving
			// on, so neither remains underneath.
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected String getPageTitle() {
		return null;
	}

}
