/*
 * Verifies the user's current phone number as the first step of changing it. The screen masks the
 * stored number, lets the user request an SMS code for it, and enables the next button once at
 * least six characters are typed. The code request and the verification each run on a new
 * background thread and post their results to the main handler, where a status code of "0" counts
 * as success. A successful verification opens the second step and finishes this screen; a failure
 * shows the server's error text so the user can retry.
 */
package com.BriraRio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.User;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.UiHelper;
import com.book.utils.AppUtils;
import com.book.utils.BusHolder;
import com.book.utils.AnalyticsUtils;
import com.kongyu.project.ApkEditorLoader;

//更换手机号第一步：通过手机验证
public class ChangePhoneFirstStepPhoneActivity extends BaseUserActivity implements View.OnClickListener {

	private Button checkCodeButton;
	private Button nextStepButton;
	private EditText checkCodeInput;
	private TextView titleView;
	private ImageButton backButton;
	private TextView changeToPwdView;
	private TextView phoneText;
	private RelativeLayout rootLayout;
	private BookstoreClient smsApi;
	private User user;
	private UserDbManager userManager;
	/**
	 * Length of the resend lockout in seconds, and also the value remainingSeconds is reset to
	 * when a countdown finishes.
	 */
	protected static final int countdownSeconds = 60;
	private int remainingSeconds = countdownSeconds;
	/**
	 * Each run shows the current count, decrements it, then reschedules itself one second later on
	 * the main handler. Starting from 60 the button reads 60s, 59s and so on down to 0s over 61
	 * ticks. On the 62nd tick the count drops to -2, so the label and enabled state are restored,
	 * remainingSeconds is reset for the next request, and the task stops rescheduling.
	 */
	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			checkCodeButton.setText(remainingSeconds-- + "s");
			if (remainingSeconds < -1) {
				remainingSeconds = countdownSeconds;
				checkCodeButton.setText(getString(R.string.str_btn_checkcode));
				checkCodeButton.setEnabled(true);
			} else {
				UiHelper.mainHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(ChangePhoneFirstStepPhoneActivity.this);
		setContentView(R.layout.change_phone_first_phone);
		ApkEditorLoader.load(ChangePhoneFirstStepPhoneActivity.this);
		initViews();
	}

	private void initViews() {

		smsApi = new BookstoreClient(this);

		userManager = new UserDbManager(this);
		// The current user is read once here, and its mobile number is what both the code request
		// and the verification below send.
		user = userManager.getCurrentUser();

		backButton = (ImageButton) findViewById(R.id.btn_back_login);
		titleView = (TextView) findViewById(R.id.tv_page_title);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		changeToPwdView = (TextView) findViewById(R.id.change_to_pwd);
		checkCodeButton = (Button) findViewById(R.id.btn_checkcode);
		nextStepButton = (Button) findViewById(R.id.btn_next_step);
		checkCodeInput = (EditText) findViewById(R.id.et_checkcode);

		// On tablets the root panel is set to 500 dp wide with an equal height, giving a square
		// panel with a rounded background.
		if (AppUtils.isTablet(this)) {
			setTabletLayout(false);
			rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();

			lp.width = AppUtils.dp2px(500, ChangePhoneFirstStepPhoneActivity.this);
			lp.height = lp.width;
			rootLayout.setBackgroundResource(R.drawable.corner_bg);
		}

		changeToPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线 
		backButton.setOnClickListener(this);
		changeToPwdView.setOnClickListener(this);
		checkCodeButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		titleView.setText(R.string.change_phone);
		// Only an 11-character number is shown, with its first three and last four characters
		// passed to the format string; for example 12345678901 gives 123 and 8901. An empty number
		// or one of any other length makes the label invisible while keeping its space.
		if (TextUtils.isEmpty(user.getMobile()) || user.getMobile().length() != 11)
			phoneText.setVisibility(View.INVISIBLE);
		else
			phoneText.setText(getString(R.string.your_present_phone, user.getMobile().substring(0, 3),
					user.getMobile().substring(7)));

		checkCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// More than 5 characters, that is at least six, enables the next button and
				// switches its text colour; deleting back to five or fewer disables it again.
				if (s.length() > 5) {
					nextStepButton.setEnabled(true);
					nextStepButton.setTextColor(getResources().getColor(R.color.white));
				} else {
					nextStepButton.setEnabled(false);
					nextStepButton.setTextColor(getResources().getColor(R.color.unable_color));
				}

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_login:
			finish();
			hideInput(v);
			break;
		case R.id.change_to_pwd:
			// Switches to password verification and finishes this screen, so the two first-step
			// variants replace each other instead of stacking.
			startActivity(new Intent(this, ChangePhoneFirstStepPwdActivity.class));
			AnalyticsUtils.trackEvent(ChangePhoneFirstStepPhoneActivity.this, "通过账号密码验证点击次数");
			finish();
			break;
		case R.id.btn_checkcode:
			// The button is disabled before the request starts so repeated taps cannot send
			// several codes. It is re-enabled on failure, or by the countdown after a success.
			v.setEnabled(false);
			AnalyticsUtils.trackEvent(ChangePhoneFirstStepPhoneActivity.this, "更换手机第一步_通过手机验证_获取验证码点击次数");
			new Thread() {
				@Override
				public void run() {
					

					// The code goes to the stored number with 0 as the second argument, while the
					// second step passes 1 for the new number.
					final BaseModel response = smsApi.sendMessage(user.getMobile(), 0, null);

					// Results are posted back to the main handler because the views may only be
					// touched on the main thread.
					UiHelper.mainHandler.post(new Runnable() {

						@Override
						public void run() {
							if (response.getStatuscode().equals("0")) {
								// Calling run directly shows the first count at once instead of
								// waiting one second.
								countdownTask.run();
							} else {
								UiHelper.showToast(ChangePhoneFirstStepPhoneActivity.this, response.getError());
								checkCodeButton.setEnabled(true);
							}

						}
					});
				}
			}.start();
			break;
		case R.id.btn_next_step:
			// The loading indicator stays up until the posted result handler dismisses it, which
			// happens in both branches.
			UiHelper.showDefaultLoading(this);
			AnalyticsUtils.trackEvent(ChangePhoneFirstStepPhoneActivity.this, "更换手机第一步_通过手机验证_下一步点击次数");
			new Thread() {
				@Override
				public void run() {
					

					// Verification sends the current number and the typed code, with null in the
					// new-number position that the second step fills.
					final BaseModel response = smsApi.changeMobile( user.getMobile(), null, checkCodeInput.getText()
							.toString());

					UiHelper.mainHandler.post(new Runnable() {

						@Override
						public void run() {
							UiHelper.dismissLoading();
							if (response.getStatuscode().equals("0")) {
								startActivity(new Intent(ChangePhoneFirstStepPhoneActivity.this,
										ChangePhoneSecondStepPhoneActivity.class));
								finish();
							} else {
								UiHelper.showToast(ChangePhoneFirstStepPhoneActivity.this, response.getError());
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
		// Drops any pending countdown tick so it cannot update the button after the activity is
		// destroyed.
		UiHelper.mainHandler.removeCallbacks(countdownTask);
		BusHolder.getBus().unregister(this);
	}
}
