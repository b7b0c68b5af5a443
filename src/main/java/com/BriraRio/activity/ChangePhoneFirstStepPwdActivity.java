/*
 * Verifies the user by account password as the alternative first step of changing the phone
 * number. It reuses the phone-verification layout: the code field becomes a password field, the
 * code button is hidden, and the switch link is relabelled so it leads back to phone verification.
 * Tapping next sends a login-style request with the stored number and the typed password through
 * the request manager. When the callback reports that the login has finished, the second step
 * opens and this screen closes.
 */
package com.BriraRio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import com.BriraRio.data.User;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.solvolix.net.UserLoginCallback;
import com.book.utils.AppUtils;
import com.book.utils.AnalyticsUtils;
import com.kongyu.project.ApkEditorLoader;

import java.util.Map;

//更换手机号第一步：通过账号密码验证
public class ChangePhoneFirstStepPwdActivity extends BaseUserActivity implements View.OnClickListener {

	private Button checkCodeButton;
	private Button nextStepButton;
	private EditText passwordInput;
	private TextView titleView;
	private TextView pwdDescribeView;
	private ImageButton backButton;
	private TextView changeToPhoneView;
	private TextView phoneText;
	private TextView passwordLabel;
	private RelativeLayout rootLayout;
	/**
	 * Owns the login request issued by requestVerify; onDestroy cancels everything it still holds.
	 */
	private RequestManager requestManager;
	private User user;
	private UserDbManager userManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(ChangePhoneFirstStepPwdActivity.this);
		setContentView(R.layout.change_phone_first_phone);
		ApkEditorLoader.load(ChangePhoneFirstStepPwdActivity.this);
		initViews();
	}

	private void initViews() {

		// Uses the same tablet sizing as the phone variant: a square panel 500 dp wide with a
		// rounded background.
		if (AppUtils.isTablet(this)) {
			setTabletLayout(false);
			rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();

			lp.width = AppUtils.dp2px(500, ChangePhoneFirstStepPwdActivity.this);
			lp.height = lp.width;
			rootLayout.setBackgroundResource(R.drawable.corner_bg);
		}

		requestManager = new RequestManager(this, this);

		userManager = new UserDbManager(this);
		user = userManager.getCurrentUser();

		backButton = (ImageButton) findViewById(R.id.btn_back_login);
		titleView = (TextView) findViewById(R.id.tv_page_title);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		// The layout's change_to_pwd link is reused here as the link to phone verification, which
		// is why the click case below matches that id.
		changeToPhoneView = (TextView) findViewById(R.id.change_to_pwd);
		checkCodeButton = (Button) findViewById(R.id.btn_checkcode);
		nextStepButton = (Button) findViewById(R.id.btn_next_step);
		// The et_checkcode field from the shared layout serves as the password input.
		passwordInput = (EditText) findViewById(R.id.et_checkcode);
		passwordLabel = (TextView) findViewById(R.id.text_1);
		pwdDescribeView = (TextView) findViewById(R.id.pwd_describe);

		passwordLabel.setText(R.string.str_login_password);
		// The code button has no role in password checking, so it is removed from the layout flow.
		checkCodeButton.setVisibility(View.GONE);
		passwordInput.setHint(R.string.str_login_inputpwd);
		// Input is capped at 20 characters and shown masked as a password.
		InputFilter[] filters = { new InputFilter.LengthFilter(20) };
		passwordInput.setFilters(filters);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		changeToPhoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		changeToPhoneView.setText(R.string.phone_verify);
		pwdDescribeView.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		changeToPhoneView.setOnClickListener(this);
		checkCodeButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		titleView.setText(R.string.change_phone);
		// Applies the same masking rule as the phone variant: only an 11-character number is
		// shown, as its first three and last four characters.
		if (TextUtils.isEmpty(user.getMobile()) || user.getMobile().length() != 11)
			phoneText.setVisibility(View.INVISIBLE);
		else
			phoneText.setText(getString(R.string.your_present_phone, user.getMobile().substring(0, 3),
					user.getMobile().substring(7)));

		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// At least four characters are needed before the next button is enabled.
				if (s.length() > 3) {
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
			AnalyticsUtils.trackEvent(ChangePhoneFirstStepPwdActivity.this, "通过手机验证点击次数");
			// Opens phone verification and finishes this screen, mirroring the link in the phone
			// variant so the two screens swap rather than stack.
			startActivity(new Intent(this, ChangePhoneFirstStepPhoneActivity.class));
			finish();
			hideInput(v);
			break;
		case R.id.btn_next_step:
			AnalyticsUtils.trackEvent(ChangePhoneFirstStepPwdActivity.this, "更换手机第一步_通过账号密码验证_下一步点击次数");
			// Login type -1 selects both the URL and the parameter set, while the empty code and
			// user type 0 are passed only to the callback.
			requestVerify(-1, user.getMobile(), passwordInput.getText()
							.toString(), "", 0);
			break;

		default:
			break;
		}

	}

	// 通过密码登录
	private void requestVerify(int loginType, String identify, String password, String code, int userType) {
		String url = RequestParams.getLoginUrl(loginType);
		Map<String, String> params = RequestParams.buildLoginParamsByType(loginType, -1, null, identify, password, null);
		// The callback receives the same identity, password, code and user type; the two overrides
		// decide what this screen does when the request ends.
		requestManager.request(1, url, params, User.class, new UserLoginCallback(this, loginType, identify,
				password, code, userType) {

			@Override
			public void onFailure(int errorNo, String tag) {

			}

			@Override
			public void onLoginFinished() {
				// Success moves on to the second step and closes this screen, as the phone variant
				// does.
				startActivity(new Intent(ChangePhoneFirstStepPwdActivity.this, ChangePhoneSecondStepPhoneActivity.class));
				finish();
			}
		});
	}

	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any requests the manager still holds once the screen is destroyed.
		requestManager.cancelAll();
	}

}
