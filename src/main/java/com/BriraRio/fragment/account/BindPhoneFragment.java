/*
 * Binds a mobile number to the current account: the user types a phone number and, where needed, a
 * new password, requests an SMS code, and submits. afterTextChanged enables the code and submit
 * buttons as the inputs change. A code request starts a 60-second countdown on the main handler.
 * Submission runs a RequestManager call for account_type 6, and otherwise a background onlineApi
 * bind whose result is posted back to the main thread. The arguments isDialog, bindGetGiftFlag,
 * user and account_type change the layout, the bind endpoint and parameters, and the success
 * handling; the watcher and countdown share currentUser and the countdown fields.
 */
package com.BriraRio.fragment.account;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.BindSuccessAnimActivity;
import com.BriraRio.activity.ChangePhoneFirstStepPhoneActivity;
import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.BindModel;
import com.BriraRio.data.BindingPhone;
import com.BriraRio.data.User;
import com.BriraRio.purchase.LoginGate;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

public class BindPhoneFragment extends BaseAccountFragment implements TextWatcher, View.OnClickListener {
    /**
     * isDialog only affects the tablet layout. bindGetGiftFlag selects the gift variant of
     * tracking, bind parameter and success handling. The user and account_type arguments are not
     * set here, so they read as null and 0.
     */
    public static Fragment newInstance(boolean isDialog, boolean bindGetGiftFlag) {
        Fragment fragment = new BindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDialog", isDialog);
        bundle.putBoolean("bindGetGiftFlag", bindGetGiftFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    // uis
    private EditText phoneInput, passwordInput, checkCodeInput;
    private Button checkCodeButton, submitButton;
    private TextView titleView, phoneUnavailableView, contentView,deadlineView;
    private ImageButton backButton;
    private RelativeLayout passwordLayout;
    //状态管理
    private int countdownSeconds = 60;
    /**
     * True while a countdown runs, so afterTextChanged does not re-enable the code button
     * mid-countdown.
     */
    private boolean countingDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usercenter_binding_phone, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        phoneInput = (EditText) view.findViewById(R.id.et_phone);
        passwordInput = (EditText) view.findViewById(R.id.et_newpwd);
        checkCodeInput = (EditText) view.findViewById(R.id.et_checkcode);
        submitButton = (Button) view.findViewById(R.id.btn_pwd_submit);
        phoneUnavailableView = (TextView) view.findViewById(R.id.tv_phone_num_unavailable);
        contentView = (TextView) view.findViewById(R.id.tv_cont);
        deadlineView = (TextView) view.findViewById(R.id.tv_deadline);
        // A missing flag defaults to true, the gift variant. setClickListeners reads this field,
        // so it must be set first.
        bindGiftFlag = getArguments().getBoolean("bindGetGiftFlag", true);
        // 平板特殊处理
        if (getArguments().getBoolean("isDialog")) {
            if (AppUtils.isTablet(context)) {
                RelativeLayout rl_boot = (RelativeLayout) view.findViewById(R.id.boot_layout);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_boot.getLayoutParams();
                params.width = AppUtils.dpToPx(550, context);
                params.height = params.width;
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                rl_boot.setLayoutParams(params);
                rl_boot.setBackgroundResource(R.drawable.corner_bg);
                rl_boot.setFocusableInTouchMode(true);
                submitButton.setBackgroundResource(R.drawable.selector_usercentre_confirm_bg);
                ((LinearLayout.LayoutParams) submitButton.getLayoutParams()).width = AppUtils.dpToPx(300, context);
                ((RelativeLayout) rl_boot.getParent()).setBackgroundResource(R.color.tran_black);
            }
        }
        passwordLayout = (RelativeLayout) view.findViewById(R.id.rl_pwd);
        // A user passed in the arguments replaces the stored current user for the whole screen,
        // and onResume then keeps it instead of reloading.
        userArg = (User) getArguments().getSerializable("user");
        if (userArg != null) {
            currentUser = userArg;
        }
        // A third-party id of -100 never shows the password row and later binds through
        // bindJdAccount. For other accounts the row is shown when the stored password is empty or
        // AppUtils.needsPassword says so, and otherwise it is left as the layout declares.
        if (currentUser.getThirdId() == -100) {
            passwordLayout.setVisibility(View.GONE);
        } else if (AppUtils.isEmpty(currentUser.getPassword()) || AppUtils.needsPassword(currentUser)) {
            passwordLayout.setVisibility(View.VISIBLE);
        }
        titleView = (TextView) view.findViewById(R.id.tv_page_title);
        backButton = (ImageButton) view.findViewById(R.id.btn_back_login);
        checkCodeButton = (Button) view.findViewById(R.id.btn_checkcode);
        titleView.setText(R.string.binding_phone);
        // Both calls depend on state set above: the listeners read bindGiftFlag, and the input
        // binding checks passwordLayout visibility, so this order is needed.
        setClickListeners();
        bindInputListeners();

        bindedLayout = (RelativeLayout) view.findViewById(R.id.rl_binded);
        unbindedLayout = (LinearLayout) view.findViewById(R.id.rl_unbinded);
        bindedPhoneView = (TextView) view.findViewById(R.id.binded_phone);
        changePhoneButton = (Button) view.findViewById(R.id.btn_change_phone);
        changePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ChangePhoneFirstStepPhoneActivity.class));
                AnalyticsUtils.trackEvent(context, "更换手机点击次数");
            }
        });
        // When no password is needed, the notice area is either filled from the server or
        // collapsed. It is fetched only for the gift variant outside account_type 6 with an empty
        // or "0" org type, and every other case collapses it.
        if (!AppUtils.needsPassword(currentUser)) {
            if (bindGiftFlag&&getArguments().getInt("account_type")!=6) {
                if (!AppUtils.isEmpty(currentUser.getOrg_type())&&!currentUser.getOrg_type().equals("0")){
                    hidePhoneSection();
                }else {
                    // The fetch blocks, so it runs on a plain thread and posts the view updates to
                    // the main handler. Status "0" means aan was filled and its deadline and
                    // content are shown; any other status collapses the section.
                    new Thread() {
                        @Override
                        public void run() {
                            final AccountMoveFragment.AccountMoveNotice aan = new AccountMoveFragment.AccountMoveNotice();
                            final BaseModel sc = onlineApi.fetchAffiche(String.valueOf(currentUser.getUserId()),aan);
                            UiHelper.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (sc.getStatuscode().equals("0")){
                                        deadlineView.setText(aan.getDeadline());
                                        deadlineView.setVisibility(View.VISIBLE);
                                        contentView.setText(aan.getContent());
                                    }else
                                        hidePhoneSection();
                                }
                            });
                        }
                    }.start();
                }

            }else {
                hidePhoneSection();
            }
        }
    }

    /**
     * Collapses the notice by hiding the password row and deadline. The content view stays
     * invisible but 25dp tall with no margins, so a small gap remains in the layout.
     */
    private void hidePhoneSection() {
        passwordLayout.setVisibility(View.GONE);

        contentView.setVisibility(View.INVISIBLE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.height = AppUtils.dpToPx(25,context);

        deadlineView.setVisibility(View.GONE);
    }

    /**
     * The fragment itself watches every input, so any edit re-runs afterTextChanged across all
     * fields. The password field is watched only if its row was visible when this ran.
     */
    private void bindInputListeners() {
        phoneInput.addTextChangedListener(this);
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            passwordInput.addTextChangedListener(this);
            passwordInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String about_get_gift = "绑定送红包功能_绑定手机页设置密码框点击";
                    String about_phone = "手机绑定功能_绑定手机页设置密码框点击";
                    AnalyticsUtils.trackEvent(getActivity(), bindGiftFlag ? about_get_gift : about_phone);
                }
            });
        }
        checkCodeInput.addTextChangedListener(this);
    }


    private void setClickListeners() {
        backButton.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // On a tablet inside UserCentreActivity, outside the gift variant, the activity's back
        // press is redirected. It hides the keyboard, reports result 10 to fragmentSwitcher and
        // drops the listener, matching the back button in onClick.
        if (AppUtils.isTablet(context)) {
            if (UiHelper.getCurrentActivity() instanceof UserCentreActivity) {
                if (!bindGiftFlag) {
                    if (getActivity() instanceof UserCentreActivity) {
                        ((UserCentreActivity) getActivity()).setBackListener(new UserCentreActivity.BackListener() {
                            @Override
                            public void onBack() {
                                hideKeyboard(null);
                                fragmentSwitcher.onFragmentResult(10, null, BindPhoneFragment.this);
                                ((UserCentreActivity) getActivity()).setBackListener(null);
                            }
                        });
                    }
                }
            }


        }
        // The keyboard Done action submits only when the submit button is already enabled, so it
        // follows the same validation as a tap.
        checkCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (submitButton.isEnabled() && actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(v);
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    private RelativeLayout bindedLayout;
    private LinearLayout unbindedLayout;
    private TextView bindedPhoneView;
    private Button changePhoneButton;

    @Override
    public void onClick(View v) {
        // Back mirrors the tablet back listener: it reports result 10 through fragmentSwitcher
        // when embedded on a tablet outside the gift variant, and otherwise finishes the activity.
        if (v.getId() == R.id.btn_back_login) {
            if (AppUtils.isTablet(context) && fragmentSwitcher != null && !bindGiftFlag){
                hideKeyboard(null);
                fragmentSwitcher.onFragmentResult(10, null, BindPhoneFragment.this);
                ((UserCentreActivity) getActivity()).setBackListener(null);
            }else {
                getActivity().finish();
            }

        } else if (v.getId() == R.id.btn_checkcode) {
            // The button stays disabled until the request returns. A failure re-enables it, and a
            // success hands control to the countdown.
            v.setEnabled(false);
            phoneUnavailableView.setVisibility(View.INVISIBLE);
            new Thread() {
                @Override
                public void run() {
                    final BaseModel mRequest1;
                    // The -100 third-party account sends with type 2 and the user id. Other
                    // accounts pass the user id and a flag that is null for user type 4 and "1"
                    // otherwise.
                    if (currentUser.getThirdId() == -100) {
                        mRequest1 = onlineApi.sendMessage(phoneInput.getText().toString(), 2, String.valueOf(currentUser.getUserId()));
                    } else {
                        String userId = String.valueOf(currentUser.getUserId());
                        mRequest1 = onlineApi.sendMessage(phoneInput.getText().toString(), userId, currentUser.getType() == 4 ? null : "1");
                    }
                    UiHelper.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mRequest1.getStatuscode().equals("0")) {
                                UiHelper.showToast(context, mRequest1.getError());
                                checkCodeButton.setEnabled(true);
                            } else {
                                // Runs directly on the main thread, so the first tick shows 60s
                                // immediately and later ticks are posted every second.
                                countdownRunnable.run();
                            }
                        }
                    });
                }
            }.start();
            String about_get_gift = "我的页绑定送红包功能";
            String about_phone = "我的页手机绑定功能";
            AnalyticsUtils.trackEvent(context, bindGiftFlag ? about_get_gift : about_phone, "绑定手机页【获取验证码】点击");
        } else if (v.getId() == R.id.btn_pwd_submit) {
            // account_type 6 takes a separate path through RequestManager and returns before the
            // onlineApi bind below.
            if (getArguments().getInt("account_type")==6) {
                String mobile="";
                    mobile = phoneInput.getText().toString();
                String params = RequestParams.buildWelfareCodeUrl(currentUser.getUserId(),mobile,checkCodeInput.getText().toString(),bindGiftFlag);
                final String finalMobile = mobile;
                // On success the in-memory user gets the bind state, the typed mobile, and the
                // returned pin and org type. The bound layout shows the masked number and a
                // red_point_cashcoupon broadcast goes out with headViewCount 0. The user is then
                // returned with result code 6 and the activity finishes. Error code 5 shows the
                // phone-unavailable message.
                new RequestManager(context,BindPhoneFragment.this).getFromUrl(params, BindingPhone.class,new RequestCallback<BindingPhone>(getSafeContext()) {
                    @Override
                    public void onSuccess(BindingPhone bindPhone) {
                        super.onSuccess(bindPhone);
                        currentUser.setBindPhoneState(1);
                        currentUser.setMobile(finalMobile);
                        currentUser.setJdPin(bindPhone.getJdPin());
                        currentUser.setOrg_type(bindPhone.getOrgType());
                        UiHelper.showToastRes(context, R.string.bind_phone_success);
                        ToastUtils.showRes(getActivity(), R.string.str_integration_ten, 1);
                        unbindedLayout.setVisibility(View.GONE);
                        bindedLayout.setVisibility(View.VISIBLE);
                        bindedPhoneView.setText(getString(R.string.your_phone, finalMobile.substring(0, 3), finalMobile.substring(7)));
                        Intent intent1 = new Intent("red_point_cashcoupon");
                        intent1.putExtra("headViewCount", 0);
                        getActivity().sendBroadcast(intent1);
                        Intent intent = new Intent();
                        intent.putExtra("user",currentUser);
                        getActivity().setResult(6,intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        super.onFailure(errorCode, errorMessage);
                        if (errorCode == 5) {
                            phoneUnavailableView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                return;
            }
            // The loading indicator is dismissed first in the posted result handler, whatever the
            // status.
            UiHelper.showDefaultLoading(context);
            new Thread() {
                @Override
                public void run() {
                    final BindModel mModel;
                    String mPlainUserId = String.valueOf(currentUser.getUserId());
                    // 密码
                    String password = null;
                    // User type 4 reuses the stored password. Other users send the typed password
                    // only while the password input reports VISIBLE, and null otherwise.
                    if (currentUser.getType() == 4) {
                        password = currentUser.getPassword();
                    } else {
                        if (passwordInput.getVisibility() == View.VISIBLE) {
                            password = passwordInput.getText().toString();
                        }
                    }
                    // The -100 account binds through bindJdAccount with its pin, and all others
                    // through bindMobile. The gift flag goes out as "1" or "0".
                    if (currentUser.getThirdId() == -100) {
                        mModel = onlineApi.bindJdAccount(currentUser.getJdPin(), phoneInput.getText().toString(), checkCodeInput.getText().toString(), bindGiftFlag ? "1" : "0");
                    } else {
                        mModel = onlineApi.bindMobile(phoneInput.getText().toString(), mPlainUserId, checkCodeInput.getText().toString(), bindGiftFlag ? "1" : "0", password, currentUser.getType() == 4);
                    }
                    UiHelper.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UiHelper.dismissLoading();
                            // The fragment may have been detached while the request ran, and the
                            // getActivity calls below need an attached activity.
                            if (getActivity() == null) {
                                return;
                            }
                            if (mModel.getStatuscode().equals("0")) {
                                // Intent flags from the buy-book, VIP and sign-lottery entry
                                // points matter here. A buy-book entry also gets result 4100, and
                                // any of the three runs the pending LoginGate callback if one is
                                // set.
                                if (getActivity().getIntent().getIntExtra("flag_buy_book", 0) != 0) {
                                    getActivity().setResult(4100);
                                }
                                if (getActivity().getIntent().getIntExtra("flag_buy_book", 0) != 0 || getActivity().getIntent().getIntExtra("flag_buy_vip", 0) != 0 || getActivity().getIntent().getIntExtra("flag_sign_lottery", 0) != 0) {
                                    if (LoginGate.getInstance().getCallback() != null) {
                                        LoginGate.getInstance().getCallback().onLoginSuccess();
                                    }
                                }
                                // In the gift variant, sums and count are parsed as integers and
                                // passed to BindSuccessAnimActivity. This activity then finishes
                                // and a broadcast with headViewCount 1 is sent.
                                if (bindGiftFlag) {
                                    int sum = Integer.parseInt(mModel.getSums());
                                    int count = Integer.parseInt(mModel.getCount());
                                    Intent intent = new Intent(context, BindSuccessAnimActivity.class);
                                    intent.putExtra("sum", sum);
                                    intent.putExtra("count", count);
                                    intent.putExtra("by", "点击领福利");
                                    startActivity(intent);
                                    getActivity().finish();
                                    Intent intent1 = new Intent("red_point_cashcoupon");
                                    intent1.putExtra("headViewCount", 1);
                                    getActivity().sendBroadcast(intent1);
                                } else {
                                    UiHelper.showToastRes(context, R.string.bind_phone_success);
                                    // Rereads the stored user so the masked number comes from the
                                    // saved mobile rather than the earlier snapshot. The mobile
                                    // needs at least 7 characters for the substrings.
                                    currentUser = userStore.getCurrentUser();
                                    unbindedLayout.setVisibility(View.GONE);
                                    bindedLayout.setVisibility(View.VISIBLE);
                                    bindedPhoneView.setText(getString(R.string.your_phone, currentUser.getMobile().substring(0, 3), currentUser.getMobile().substring(7)));
                                    Intent intent1 = new Intent("red_point_cashcoupon");
                                    intent1.putExtra("headViewCount", 0);
                                    getActivity().sendBroadcast(intent1);
                                    getActivity().finish();
                                }
                            }
                            // 手机号已存在
                            else if (mModel.getStatuscode().equals("5")) {
                                // Shown inline, unlike other error statuses, which go to a toast
                                // with the server's error text.
                                phoneUnavailableView.setVisibility(View.VISIBLE);
                            } else {
                                UiHelper.showToast(context, mModel.getError());
                            }
                        }
                    });

                }
            }.start();
            String about_get_gift = "我的页绑定送红包功能";
            String about_phone = "我的页手机绑定功能";
            AnalyticsUtils.trackEvent(context, bindGiftFlag ? about_get_gift : about_phone, "绑定手机页【确定】点击");
        }
    }

    /**
     * userArg is the optional user from the arguments. Once set, it stops onResume from reloading
     * the stored user.
     */
    private User userArg;
    private boolean bindGiftFlag;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending countdown tick so it cannot touch the button after the fragment is
        // destroyed.
        UiHelper.mainHandler.removeCallbacks(countdownRunnable);
    }

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the current value, then decrements it. Starting at 60, the button reads 60s
            // down to 0s. On the next tick the value drops below -1, so the text is replaced at
            // once by the normal label, the counter resets to 60 and the button re-enables, about
            // 61 seconds after start.
            checkCodeButton.setText("" + (countdownSeconds--) + "s");
            if (countdownSeconds < -1) {
                countingDown = false;
                countdownSeconds = 60;
                checkCodeButton.setText(getString(R.string.str_btn_checkcode));
                checkCodeButton.setEnabled(true);
            } else {
                countingDown = true;
                UiHelper.mainHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A phone shorter than 11 characters disables both buttons; for example, 10 typed digits
        // leave code and submit off.
        if (TextUtils.isEmpty(phoneInput.getText()) || phoneInput.getText().length() < 11) {
            submitButton.setEnabled(false);
            checkCodeButton.setEnabled(false);
        } else {
            // With the password row shown, an empty password disables both buttons. Otherwise
            // submit needs exactly 6 code characters and a password of at least 6, while the code
            // button needs only that password length and no running countdown. For example, an
            // 11-digit phone, password "abc123" and code "12345" enable the code button but not
            // submit.
            if (passwordLayout.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(passwordInput.getText())) {
                    submitButton.setEnabled(false);
                    checkCodeButton.setEnabled(false);
                } else {
                    // 提交按钮
                    if (TextUtils.isEmpty(checkCodeInput.getText())) {
                        submitButton.setEnabled(false);
                    } else {
                        if (checkCodeInput.getText().length() == 6 && passwordInput.getText().length() > 5) {
                            submitButton.setEnabled(true);
                        } else submitButton.setEnabled(false);
                    }
                    // 验证码按钮
                    if (passwordInput.getText().length() > 5) {
                        if (!countingDown) {
                            checkCodeButton.setEnabled(true);
                        }
                    } else {
                        checkCodeButton.setEnabled(false);
                    }
                }
            } else {
                // Without a password row, the code button depends only on phone length and the
                // countdown, and submit needs a code of 6 or more characters.
                if (!countingDown) {
                    checkCodeButton.setEnabled(true);
                }
                // 提交按钮
                if (TextUtils.isEmpty(checkCodeInput.getText()) || checkCodeInput.getText().length() < 6) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a user argument the stored user is reloaded, so changes saved while another
        // screen was on top are picked up. A bound user gets the bound layout with the first three
        // digits and the digits from index 7.
        if (userArg == null) {
            currentUser = userStore.getCurrentUser();
        }
        if (currentUser.isBindingPhone()) {
            unbindedLayout.setVisibility(View.GONE);
            bindedLayout.setVisibility(View.VISIBLE);
            bindedPhoneView.setText(getString(R.string.your_phone, currentUser.getMobile().substring(0, 3), currentUser.getMobile().substring(7)));
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

}
