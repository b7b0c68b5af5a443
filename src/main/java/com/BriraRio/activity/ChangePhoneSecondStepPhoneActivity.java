/*
 * Collects and confirms the new phone number as the second step of changing it. The user types the
 * new number, requests an SMS code for it, and enters that code. One shared text watcher keeps the
 * code and next buttons in step with both fields and with whether a resend countdown is running. A
 * successful change request writes the new number to the current user in the local database,
 * refreshes the push alias and opens the third step. Network calls run on background threads and
 * post their results to the main handler, where status "0" means success.
 */
package com.BriraRio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.User;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.UiHelper;
import com.book.utils.ShareHelper;
import com.book.utils.AppUtils;
import com.book.utils.AnalyticsUtils;
import com.kongyu.project.ApkEditorLoader;

//更换手机号第二步：输入手机号
public class ChangePhoneSecondStepPhoneActivity extends BaseUserActivity implements TextWatcher, View.OnClickListener {

	private Button checkCodeButton;
	private Button nextStepButton;
	private EditText checkCodeInput;
	private EditText phoneInput;
	private TextView titleView;
	private ImageButton backButton;
	private ImageView stepOneView;
	private ImageView stepTwoView;
	private ImageView darkLineOneView;
	private RelativeLayout rootLayout;
	private BookstoreClient smsApi;
	private User user;
	private UserDbManager userManager;
	protected static final int countdownSeconds = 60;
	private int remainingSeconds = countdownSeconds;
	/**
	 * True from a successful code send until the countdown ends; while it is true, typing in
	 * either field cannot re-enable the code button.
	 */
	private boolean codeSent;

	/**
	 * The same one-second countdown as in the first step, showing 60s down to 0s before restoring
	 * the button. It also clears codeSent so the text watcher may enable the button again.
	 */
	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			checkCodeButton.setText(remainingSeconds-- + "s");
			if (remainingSeconds < -1) {
				remainingSeconds = countdownSeconds;
				checkCodeButton.setText(getString(R.string.str_btn_checkcode));
				checkCodeButton.setEnabled(true);
				codeSent = false;
			} else {
				UiHelper.mainHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(ChangePhoneSecondStepPhoneActivity.this);
		setContentView(R.layout.change_phone_second);
		ApkEditorLoader.load(ChangePhoneSecondStepPhoneActivity.this);
		initViews();
	}

	private void initViews() {

		if (AppUtils.isTablet(this)) {
			setTabletLayout(false);
			rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();

			lp.width = AppUtils.dp2px(500, ChangePhoneSecondStepPhoneActivity.this);
			lp.height = lp.width;
			rootLayout.setBackgroundResource(R.drawable.corner_bg);
		}

		smsApi = new BookstoreClient(this);

		userManager = new UserDbManager(this);
		user = userManager.getCurrentUser();

		backButton = (ImageButton) findViewById(R.id.btn_back_login);
		titleView = (TextView) findViewById(R.id.tv_page_title);
		stepOneView = (ImageView) findViewById(R.id.iv_step_1);
		stepTwoView = (ImageView) findViewById(R.id.iv_step_2);
		darkLineOneView = (ImageView) findViewById(R.id.iv_dark_line_1);
		checkCodeButton = (Button) findViewById(R.id.btn_checkcode);
		nextStepButton = (Button) findViewById(R.id.btn_next_step);
		checkCodeInput = (EditText) findViewById(R.id.et_checkcode);
		phoneInput = (EditText) findViewById(R.id.et_phone);

		titleView.setText(R.string.change_phone);
		backButton.setOnClickListener(this);
		checkCodeButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		checkCodeInput.addTextChangedListener(this);
		phoneInput.addTextChangedListener(this);

		// Gives the first step indicator and its connecting line the green images and the second
		// step indicator the blue one.
		stepOneView.setBackgroundResource(R.drawable.img_change_phone_step1_green);
		stepTwoView.setBackgroundResource(R.drawable.img_change_phone_step2_blue);
		darkLineOneView.setBackgroundResource(R.drawable.img_change_phone_greenline);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_login:
			finish();
			break;
		case R.id.btn_checkcode:
			AnalyticsUtils.trackEvent(ChangePhoneSecondStepPhoneActivity.this, "更换手机第二步_获取验证码点击次数");
			// Disabled at once so a second tap cannot fire another request while this one is
			// pending.
			checkCodeButton.setEnabled(false);
			new Thread() {
				@Override
				public void run() {
					

					// The code goes to the number typed in the new-number field, with 1 as the
					// second argument instead of the 0 the first step used for the old number.
					final BaseModel response = smsApi.sendMessage( phoneInput.getText()
							.toString(), 1, null);

					UiHelper.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (response.getStatuscode().equals("0")) {
								codeSent = true;
								// codeSent is set before the countdown starts, so later text
								// changes leave the button disabled.
								countdownTask.run();
							} else {
								UiHelper.showToast(ChangePhoneSecondStepPhoneActivity.this, response.getError());
								checkCodeButton.setEnabled(true);
							}
						}
					});
				}
			}.start();
			break;
		case R.id.btn_next_step:
			hideInput(null);
			UiHelper.showDefaultLoading(this);
			AnalyticsUtils.trackEvent(ChangePhoneSecondStepPhoneActivity.this, "更换手机第二步_下一步点击次数");
			new Thread() {
				@Override
				public void run() {
					

					// The change request carries the old number, the new number and the typed
					// code; the first step sent the same call with the new number set to null.
					final BaseModel response = smsApi.changeMobile( user.getMobile(), phoneInput.getText()
							.toString(), checkCodeInput.getText().toString());

					UiHelper.mainHandler.post(new Runnable() {

						@Override
						public void run() {
							UiHelper.dismissLoading();
							if (response.getStatuscode().equals("0")) {
								// The in-memory user gets the new number and is then saved.
								// originUser is fetched before saveUser runs, so it is read from
								// the record as stored before this save, and it is what
								// updatePushAlias receives.
								user.setMobile(phoneInput.getText().toString());
								User originUser = userManager.getCurrentUser();
								userManager.saveUser(user);
								ShareHelper.updatePushAlias(context, originUser);
								// The third step reads the current user from the database, so the
								// save above has to happen before that screen opens.
								startActivity(new Intent(ChangePhoneSecondStepPhoneActivity.this,
										ChangePhoneThirdStepPhoneActivity.class));
								finish();
							} else {
								UiHelper.showToast(ChangePhoneSecondStepPhoneActivity.this, response.getError());
							}
						}
					});

				}
			}.start();
			break;

		default:
			break;
		}

	}

	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any pending countdown tick and hides the keyboard as the screen goes away.
		UiHelper.mainHandler.removeCallbacks(countdownTask);
		hideInput(null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after edits to either field. A phone of 11 or more characters enables the code
		// button unless codeSent is true, and the next button also needs at least six code
		// characters; for example, 11 phone characters with 5 code characters leaves next
		// disabled. A shorter phone disables both buttons.
		if (phoneInput.length() > 10) {
			if (!codeSent)
				checkCodeButton.setEnabled(true);
			if (checkCodeInput.length() > 5) {
				nextStepButton.setEnabled(true);
				nextStepButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				nextStepButton.setEnabled(false);
				nextStepButton.setTextColor(getResources().getColor(R.color.unable_color));
			}

		} else {
			checkCodeButton.setEnabled(false);
			nextStepButton.setEnabled(false);
			nextStepButton.setTextColor(getResources().getColor(R.color.unable_color));
		}
	}

}
