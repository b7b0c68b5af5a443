/*
 * Drives the account sign-in screen, which offers SMS-code login, password login and third-party
 * authorization, and finishes its host activity once a login succeeds. onCreateView reads origin
 * flags from the intent and arguments, binds views, applies the default code mode and only then
 * attaches listeners, so the first clearing of the inputs fires no text callbacks. Every text
 * change and agreement toggle recomputes whether the send-code and login buttons are enabled. All
 * login paths meet in login(), whose callback either restores the button and clears the password,
 * or runs onLoginSuccess to set the activity result, broadcast success and close. The shared field
 * loginType records the method of the latest attempt for analytics.
 */
package com.BriraRio.fragment.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.ShecSignInActivity;
import com.BriraRio.activity.UserAgreementActivity;
import com.BriraRio.activity.UserChangePasswdActivity;
import com.BriraRio.activity.UserSignInLibraryActivity;
import com.daldaro.app.AppSettings;
import com.daldaro.app.MainApplication;
import com.BriraRio.data.Model;
import com.BriraRio.data.SmsCodeBit;
import com.BriraRio.data.User;
import com.solvolix.net.BookApi;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.solvolix.net.UserLoginCallback;
import com.bookstore.onlineupdate.BookstoreClient;
import com.BriraRio.purchase.LoginGate;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.PageTracker;
import com.book.utils.ShareHelper;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.book.utils.Validator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The fragment is its own listener for clicks, text edits, checkbox changes and the keyboard's
 * done action, so onClick dispatches on the view id and one watcher serves both edit fields.
 */
public class SignInFragment extends BaseUserFragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {
    private static final String ACCOUNT_TAG = SignInFragment.class.getSimpleName();
    /**
     * True while the screen is in SMS-code mode. switchLoginMode sets it, and onClick,
     * isInputValid and onEditorAction read it to choose login type 7 or 0 and the validation rule.
     */
    private boolean isInviteCodeMode = true;
    /**
     * Created in initPresenter and used for the login and registration-check requests; onDestroy
     * cancels everything still pending on it.
     */
    private RequestManager requestManager;
    private LinearLayout bootLayout;
    private LinearLayout thirdLoginLayout, agreementLayout;
    private CheckBox agreementCheckBox;
    private TextView titleText, passwordLabel, fastLoginText, agreementText, findPwdText, libraryText, eduText, tvWechatLogin, tvQqLogin, tvSinaLogin;
    private ImageButton backButton;
    private EditText accountEdit, passwordEdit;
    private Button loginButton, sendCodeButton;
    /**
     * Computed once from AppUtils.isGrayTheme; it picks the boot layout background and is passed
     * to the find-password screen.
     */
    private boolean isGrayBackground;
    /**
     * Origin flags from the launching intent or the arguments, where any nonzero value marks that
     * origin. They choose the analytics source label, the result code and whether the LoginGate
     * callback fires after a successful login.
     */
    private int fromBuyBook, fromBuyVip, fromSignLottery, fromGettingGift, switchUser;
    /**
     * Login method code: 7 SMS code, 0 password, 1 QQ or QZONE, 2 WEIXIN, 3 SINA.
     * reportLoginFailure turns it into the analytics label, third-party callbacks overwrite it,
     * and the login button resets it to 7 or 0.
     */
    private int loginType;
    //flag which judge Delivery of GoldAnimActivity Login
    private boolean fromGoldCoinPage;

    //是否为灰色背景
    private boolean isGrayBack = true;
    //倒计时60秒
    private CountDownTimer countDownTimer = new CountDownTimer(60000L, 100L) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Setting the flag on every tick keeps onTextChanged from enabling the send button
            // mid-countdown. Ticks come every 100 ms over 60 s, and the label shows whole seconds
            // by integer division, so 59,950 ms left reads "59s".
            isCountingDown = true;
            sendCodeButton.setText(millisUntilFinished / 1000L + "s");
        }

        @Override
        public void onFinish() {
            // Runs only when the full 60 s elapse. CountDownTimer.cancel, called by
            // resetSendCodeButton and onDestroy, skips it.
            isCountingDown = false;
            sendCodeButton.setText(getString(R.string.str_btn_checkcode));
            sendCodeButton.setEnabled(true);
        }
    };
    /**
     * Read by onTextChanged; cleared by onFinish and resetSendCodeButton.
     */
    private boolean isCountingDown;
    /**
     * Set to true in initPresenter, then mirrors the agreement checkbox through onCheckedChanged;
     * login stays disabled while it is false.
     */
    private boolean isAgreementChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: initFromIntent needs the activity and arguments, bindViews must fill
        // the view fields before initPresenter configures them, and listeners come last so the
        // input clearing in the first switchLoginMode call triggers no watcher.
        View root = inflater.inflate(R.layout.fragment_user_sign_in, container, false);
        initFromIntent();
        bindViews(root);
        initPresenter();
        bindListeners();

        return root;
    }

    /*
     * 读取来源参数并统计登录页面弹出
     */
    private void initFromIntent() {
        // Missing extras default to 0, meaning that origin does not apply. The getting-gift flag
        // comes from the fragment arguments instead, so the fragment must be created with an
        // arguments bundle.
        switchUser = getActivity().getIntent().getIntExtra("switch_user", 0);
        fromBuyVip = getActivity().getIntent().getIntExtra("flag_buy_vip", 0);
        fromBuyBook = getActivity().getIntent().getIntExtra("flag_buy_book", 0);
        fromSignLottery = getActivity().getIntent().getIntExtra("flag_sign_lottery", 0);
        fromGettingGift=getArguments().getInt("ME_SIGN_IN_FROM_GETTING_GIFT",0);
        //判断是不是从金币进来
        String[] strings = PageTracker.getInstance().getPageChain().split("=");
        // The page chain is split on "=" and only an exact segment match sets fromGoldCoinPage.
        // "A=GoldAnimActivity=B" sets it; a segment that only contains the name does not.
        for (String string : strings) {
            if (string.equals("GoldAnimActivity")) {
                fromGoldCoinPage = true;
                break;
            }
        }
        // An explicit source from getOpenFrom wins. Otherwise the first nonzero flag picks the
        // label, in the order VIP purchase, book purchase, gold coin page, gift, switch user, sign
        // lottery, with the default page as the fallback.
        String openFrom = getOpenFrom();
        if(openFrom==null){
            if (this.fromBuyVip != 0) {
                openFrom = "购买VIP页面";
            } else if (this.fromBuyBook != 0) {
                openFrom = "书籍详情页面";
            } else if (this.fromGoldCoinPage) {
                openFrom = "撒金币页面";
            } else if(fromGettingGift!=0){
                openFrom="领福利页面";
            }else if(switchUser!=0){
                openFrom="个人信息页面";
            } else if(fromSignLottery!=0){
                openFrom="签到抽奖页面";
            } else {
                openFrom = "我的页面";
            }
        }
       // Logged on every view creation, so a recreated view counts as another pop-up.
       AnalyticsUtils.trackEvent(getActivity(),"登录页面弹出","来源:"+openFrom);

    }

    /**
     * Initialize User Interface
     */
    private void bindViews(View root) {
        // Each cast assumes the layout declares that widget type under the id; any other type
        // throws ClassCastException here.
        bootLayout = (LinearLayout) root.findViewById(R.id.boot_layout);
        thirdLoginLayout = (LinearLayout) root.findViewById(R.id.ll_third_login);
        agreementLayout = (LinearLayout) root.findViewById(R.id.ll_user_agreement);
        titleText = (TextView) root.findViewById(R.id.tv_page_title);
        backButton = (ImageButton) root.findViewById(R.id.btn_back_login);
        accountEdit = (EditText) root.findViewById(R.id.et_account);
        passwordEdit = (EditText) root.findViewById(R.id.et_password);
        passwordLabel = (TextView) root.findViewById(R.id.tv_password);
        loginButton = (Button) root.findViewById(R.id.btn_login);
        sendCodeButton = (Button) root.findViewById(R.id.btn_send_invite_code);
        fastLoginText = (TextView) root.findViewById(R.id.tv_fast_login);
        agreementText = (TextView) root.findViewById(R.id.tv_user_agreement);
        agreementCheckBox = (CheckBox) root.findViewById(R.id.cb_user_agreement);
        findPwdText = (TextView) root.findViewById(R.id.tv_find_pwd);
        libraryText = (TextView) root.findViewById(R.id.tv_library);
        eduText = (TextView) root.findViewById(R.id.tv_edu);
        tvWechatLogin = (TextView) root.findViewById(R.id.tv_wechat);
        tvQqLogin = (TextView) root.findViewById(R.id.tv_qq);
        tvSinaLogin = (TextView) root.findViewById(R.id.tv_sina);
    }

    /**
     * All listeners share this fragment's fields, so button state set in one callback is visible
     * to the others.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        fastLoginText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        findPwdText.setOnClickListener(this);
        libraryText.setOnClickListener(this);
        eduText.setOnClickListener(this);
        tvWechatLogin.setOnClickListener(this);
        tvQqLogin.setOnClickListener(this);
        tvSinaLogin.setOnClickListener(this);

        accountEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        passwordEdit.setOnEditorActionListener(this);
        agreementCheckBox.setOnCheckedChangeListener(this);
        // For the "NeuCar" channel only, the keyboard request is posted 200 ms later on a Handler
        // bound to the calling thread's looper.
        if (AppSettings.getInstance().getChannel().equals("NeuCar")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyboard();
                }
            }, 200);
        }

    }

    public void showSoftKeyboard() {
        // The channel check is repeated so a direct call does nothing on other channels.
        if (AppSettings.getInstance().getChannel().equals("NeuCar")) {
            InputMethodManager imm = (InputMethodManager) getSafeContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // After the public showSoftInput call, reflection fetches the manager's input client
            // and calls setActive(true) on it through the internal IInputMethodClient interface.
            // Each of the four reflection failures is swallowed, which leaves only the plain
            // showSoftInput request in effect.
            imm.showSoftInput(accountEdit, InputMethodManager.SHOW_IMPLICIT);
            Class<?> clazz = imm.getClass();
            try {
                Method method = clazz.getDeclaredMethod("getClient");
                Object obj = method.invoke(imm);
                Class<?> clazz_IInputMethodClient = Class.forName("com.android.internal.view.IInputMethodClient");
                Method method_setActive = clazz_IInputMethodClient.getDeclaredMethod("setActive", boolean.class);
                method_setActive.invoke(obj, true);
            } catch (NoSuchMethodException e) {
                // ignored
            } catch (InvocationTargetException e) {
                // ignored
            } catch (IllegalAccessException e) {
                // ignored
            } catch (ClassNotFoundException e) {
                // ignored
            }
        }
    }

    private void initPresenter() {
        // Requests sent through this manager are the ones cancelAll stops in onDestroy.
        requestManager = new RequestManager(context, this);
        isGrayBackground = AppUtils.isGrayTheme(context);
        // The screen starts in SMS-code mode with login disabled. switchLoginMode(false) also
        // clears both fields and disables the send button until a valid phone is typed.
        loginButton.setEnabled(false);
        isAgreementChecked = true;
        loginType = 7;
        switchLoginMode(false);

        setupThirdPartyIcons();
        applyBootBackground();
    }

    private void applyBootBackground() {
        if (isGrayBackground) {
            bootLayout.setBackgroundResource(R.drawable.corner_bg);
        }
    }

    /**
     * true selects password mode and false selects code mode. Both buttons are disabled and the
     * fields are cleared first, so no text typed under one mode's filters carries into the other.
     */
    private void switchLoginMode(boolean codeToPwd) {
        hideKeyboard(null);
        sendCodeButton.setEnabled(false);
        loginButton.setEnabled(false);

        clearInputs();
        // Password mode: free-text account up to 30 characters, masked password up to 20, a
        // find-password link, and no send-code button, agreement row or third-party row.
        if (codeToPwd) {
            isInviteCodeMode = false;
            titleText.setText(getString(R.string.go_nz_login_by_password));
            fastLoginText.setText(getString(R.string.str_login_by_invite_code));
            sendCodeButton.setVisibility(View.GONE);
            passwordLabel.setText(getString(R.string.str_login_password));
            passwordEdit.setHint(getString(R.string.str_login_explain));
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            accountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            findPwdText.setVisibility(View.VISIBLE);
            agreementLayout.setVisibility(View.GONE);
            thirdLoginLayout.setVisibility(View.GONE);
        } else {
            // Code mode: numeric phone up to 11 digits and numeric code up to 6, with the send
            // button, agreement row and third-party row shown.
            isInviteCodeMode = true;
            titleText.setText(getString(R.string.go_nz_login_by_invite_code));
            fastLoginText.setText(getString(R.string.str_login_by_password));
            sendCodeButton.setVisibility(View.VISIBLE);
            passwordLabel.setText(getString(R.string.str_login_checkcode));
            passwordEdit.setHint(getString(R.string.input_check_code));
            passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            accountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            findPwdText.setVisibility(View.GONE);
            agreementLayout.setVisibility(View.VISIBLE);
            thirdLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupThirdPartyIcons() {
        // QQ and WeChat entries are made visible only when those apps are installed. The "NeuCar"
        // check runs afterwards, so on that channel it hides all three entries whatever is
        // installed.
        if (AppUtils.isQqInstalled(getActivity())) {
            tvQqLogin.setVisibility(View.VISIBLE);
        }
        if (AppUtils.isWechatInstalled(getActivity())) {
            tvWechatLogin.setVisibility(View.VISIBLE);
        }

        if (AppSettings.getInstance().getChannel().equals("NeuCar")) {
            tvWechatLogin.setVisibility(View.GONE);
            tvQqLogin.setVisibility(View.GONE);
            tvSinaLogin.setVisibility(View.GONE);
        }

        // Sizes are converted from dp: every icon is 45 dp square except the edu logo, which is 90
        // by 45. setCompoundDrawables draws with the bounds already set, so every drawable gets
        // explicit bounds first.
        int iconSize = AppUtils.dip2px(45f, context);
        int shecLogoWidth = AppUtils.dip2px(90f, context);

        Drawable libraryIcon = getResources().getDrawable(R.drawable.img_library_login);
        libraryIcon.setBounds(0, 0, iconSize, iconSize);
        libraryText.setCompoundDrawables(null, libraryIcon, null, null);

        Drawable eduIcon = getResources().getDrawable(R.drawable.img_shec_login);
        eduIcon.setBounds(0, 0, shecLogoWidth, iconSize);
        eduText.setCompoundDrawables(null, eduIcon, null, null);

        Drawable weixinIcon = getResources().getDrawable(R.drawable.img_wechat_login);
        weixinIcon.setBounds(0, 0, iconSize, iconSize);
        tvWechatLogin.setCompoundDrawables(null, weixinIcon, null, null);

        Drawable qqIcon = getResources().getDrawable(R.drawable.img_qq_login);
        qqIcon.setBounds(0, 0, iconSize, iconSize);
        tvQqLogin.setCompoundDrawables(null, qqIcon, null, null);

        Drawable weiboIcon = getResources().getDrawable(R.drawable.img_sina_login);
        weiboIcon.setBounds(0, 0, iconSize, iconSize);
        tvSinaLogin.setCompoundDrawables(null, weiboIcon, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_login:
                hideKeyboard(null);
                getActivity().finish();
                break;

            case R.id.btn_send_invite_code:
                // The trimmed phone goes out as typed. The button is enabled only while
                // onTextChanged sees a valid phone and no countdown.
                sendSmsCode(accountEdit.getText().toString().trim());
                break;

            //登录按钮
            case R.id.btn_login:
                // The login button stays unclickable until login's callback, or its early return
                // when no activity is attached, restores it, so a double tap sends one request.
                v.setClickable(false);
                AnalyticsUtils.trackEvent(context, "登录画面登录按钮点击次数");

                String username = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // loginType is updated before the request so reportLoginFailure labels a failure
                // with the method just tried.
                loginType = isInviteCodeMode ? 7 : 0;
                login(loginType, username, password, "", 0);
                break;

            case R.id.tv_user_agreement:
                v.setClickable(false);
                Intent toAgreementAC = new Intent(getActivity(), UserAgreementActivity.class);
                getActivity().startActivity(toAgreementAC);
                break;

            case R.id.tv_find_pwd:
                // Entry links are made unclickable on tap and re-enabled only in onResume.
                setLinksClickable(false);
                openFindPassword();
                break;

            case R.id.tv_fast_login:
                // Passing the current mode as codeToPwd flips it: code mode switches to password
                // mode and password mode switches back.
                switchLoginMode(isInviteCodeMode);
                break;

            case R.id.tv_library:
                setLinksClickable(false);
                openLibraryLogin();
                break;

            case R.id.tv_edu:
                setLinksClickable(false);
                openEduLogin();
                break;

            case R.id.tv_wechat:
                setLinksClickable(false);
                loginWithThirdParty(ShareHelper.SharePlatform.WEIXIN);
                break;

            case R.id.tv_qq:
                setLinksClickable(false);
                loginWithThirdParty(ShareHelper.SharePlatform.QQ);

                break;

            case R.id.tv_sina:
                setLinksClickable(false);
                loginWithThirdParty(ShareHelper.SharePlatform.SINA);
                break;
            default:
                break;
        }
    }

    /**
     * Covers the library, edu and three third-party entries, but not the login button or the
     * find-password link.
     */
    private void setLinksClickable(boolean clickable) {
        libraryText.setClickable(clickable);
        eduText.setClickable(clickable);
        tvWechatLogin.setClickable(clickable);
        tvQqLogin.setClickable(clickable);
        tvSinaLogin.setClickable(clickable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the entry links that onClick disabled when leaving for another screen.
        setLinksClickable(true);
    }

    protected void clearInputs() {
        accountEdit.setText("");
        passwordEdit.setText("");
    }

    protected void clearPassword() {
        // Used after a failed login so the user retypes only the password or code.
        passwordEdit.setText("");
    }

    private void openFindPassword() {
        // pwdFlag false and the gray-theme flag go to the change-password screen; putExtras merges
        // the bundle into the intent alongside pwdFlag.
        Intent toChangePwdAC = new Intent(getActivity(), UserChangePasswdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isGrayBackFromParent", isGrayBackground);
        toChangePwdAC.putExtra("pwdFlag", false);
        toChangePwdAC.putExtras(bundle);
        startActivity(toChangePwdAC);
    }

    /**
     * 图书馆登录跳转
     */
    private void openLibraryLogin() {
        AnalyticsUtils.trackEvent(context, "图书馆登录入口点击次数");
        // Started with request code 6 on the activity, so the result is delivered to the host
        // activity, not to this fragment's onActivityResult.
        Intent intent = new Intent(getActivity(), UserSignInLibraryActivity.class);
        //是否为灰色背景
        intent.putExtra("isGrayBack", isGrayBack);
        intent.putExtra("flag_buy_vip", fromBuyVip);
        intent.putExtra("flag_buy_book", fromBuyBook);
        intent.putExtra("flag_sign_lottery", fromSignLottery);
        getActivity().startActivityForResult(intent, 6);
    }

    private void openEduLogin() {
        Intent intent = new Intent(getActivity(), ShecSignInActivity.class);
        intent.putExtra("ME_SIGN_IN_FROM_GETTING_GIFT",fromGettingGift);
        // Request code 7 on the activity, as with the library login; only the getting-gift flag is
        // forwarded.
        getActivity().startActivityForResult(intent, 7);
    }

    private void loginWithThirdParty(ShareHelper.SharePlatform sharePlatform) {
        // The platform maps to loginType: QQ or QZONE 1, WEIXIN 2, SINA 3, while any other
        // platform keeps the previous value. The returned username then serves as both account and
        // password for the registration check and the login. Errors and cancels do nothing.
        ShareHelper.authorize(getActivity(), sharePlatform, new ShareHelper.LoginCallback() {
            @Override
            public void onComplete(ShareHelper.SharePlatform platform, String username, String name) {
                if (platform == ShareHelper.SharePlatform.QZONE || platform == ShareHelper.SharePlatform.QQ) {
                    loginType = 1;
                } else if (platform == ShareHelper.SharePlatform.WEIXIN) {
                    loginType = 2;
                } else if (platform == ShareHelper.SharePlatform.SINA) {
                    loginType = 3;
                }

                checkRegisteredThenLogin(loginType, username, username, name);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onCancel() {

            }

        });
    }

    /**
     * 登录，并在成功后finish()掉当前activity
     */
    private void login(int type, String username, String password, String name, int flag) {
        // With no attached activity no request is made; only the button's clickability is
        // restored.
        if (getActivity() == null) {
            loginButton.setClickable(true);
            return;
        }

        String url = RequestParams.getLoginUrl(type);
        int userId = -1;
        String cacheToken = null;
        // A signed-in user with a positive id is sent along with a cached credential, the MD5
        // value for type-7 users and the stored password otherwise, unless switchUser is positive.
        // In every other case the request carries id -1 and a null token.
        if (getCurrentUser() != null && getCurrentUser().getUserId() > 0 && switchUser <= 0) {
            userId = getCurrentUser().getUserId();
            cacheToken = getCurrentUser().getType() == 7 ? getCurrentUser().getMd5pw() : getCurrentUser().getPassword();
        }

        Map<String, String> loginParams = RequestParams.buildLoginParamsByType(type, userId, cacheToken, username, password, null);
        // Request type 1 parsed as User. UserLoginCallback gets the login type, credentials, name
        // and flag, and both overrides restore the button before going on.
        requestManager.request(1, url, loginParams, User.class, new UserLoginCallback(getActivity(), type, username, password, name, flag) {
            @Override
            public void onLoginFinished() {
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
                onLoginSuccess();
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                super.onFailure(code, errorMessage);
                //失败设置为true
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
                // Only the password or code is cleared, so the account stays for a retry.
                clearPassword();
                reportLoginFailure();
            }
        });
    }

    private void onLoginSuccess() {
        reportLoginFailure();
        // The current user is re-read from userStore so the red-point check and profile sync use
        // the store's latest user.
        currentUser = userStore.getCurrentUser();
        // Removes every key in the "date_today" preferences file.
        context.getSharedPreferences("date_today", 0).edit().clear().apply();
        // checkRedPoints runs on a plain background thread, and all UI and activity work is then
        // posted to the main looper, so the screen closes only after that check returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new BookstoreClient(getActivity()).checkRedPoints(currentUser.getUserId());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((MainApplication) context.getApplicationContext()).setReady(false);
                        if (AppUtils.shouldSyncUserInfo(currentUser)) {
                            fetchUserProfile();
                        }
                        // The result must be set before finish() for the caller to receive it: 260
                        // for a gold-coin origin, 4097 in every other case.
                        if (fromGoldCoinPage) {
                            getActivity().setResult(260);
                        } else if(fromGettingGift==4){
                            getActivity().setResult(4097);
                        }else {
                            getActivity().setResult(4097);
                        }
                        // The LoginGate callback fires only for book purchase, VIP purchase or
                        // sign-lottery origins, and only if one is registered.
                        if (fromBuyBook != 0 || fromBuyVip != 0 || fromSignLottery != 0) {
                            if (LoginGate.getInstance().getCallback() != null) {
                                LoginGate.getInstance().getCallback().onLoginSuccess();
                            }
                        }
                        // Sent through LocalBroadcastManager, so only receivers registered in this
                        // app process for "com.BriraRio.signin.success" get it.
                        Intent intent = new Intent();
                        intent.setAction("com.BriraRio.signin.success");
                        LocalBroadcastManager.getInstance(getSafeContext()).sendBroadcast(intent);
                        getActivity().finish();
                    }
                });
            }
        }).start();
    }

    private void fetchUserProfile() {
        // Sends the current user's true name, with -1 for the two numeric fields, to the user-info
        // endpoint. The response goes to a plain RequestCallback and nothing here reads it.
        Map<String, String> params = RequestParams.buildUserInfoParams(currentUser, currentUser.getUser_truename(), null, -1, -1);
        new RequestManager(getActivity(), getActivity()).request(1, Urls.USER_INFO_URL, params, Model.class, new RequestCallback(getSafeContext()));
    }

    //用户选择此方法登录时添加验证位数(SubSequence返回子序列包括开始但不包括结束)
    static String appendCheckCode(String mobile, int bit) throws NumberFormatException {
        // Derives a check number from digits of an 11-digit mobile: a is the second digit, b the
        // first three, c positions 5 to 7, d positions 9 to 11. bit % 6 picks one of six mixes,
        // giving a tens digit from the mix's last digit and a units digit from the mix multiplied
        // or divided by a. Example: "13812345678" with bit 0 gives a=3, b=138, c=234; b becomes
        // 32292, and num = 2*10 + 96876 % 10 = 26, returning "1381234567826".
        int num = -1;
        // A negative bit leaves a negative remainder in Java and matches no case, so num stays -1
        // and the mobile is returned unchanged. Input shorter than 11 characters throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        int num2 = bit % 6;
        int a = Integer.parseInt(mobile.substring(1, 2));
        int b = Integer.parseInt(mobile.substring(0, 3));
        int c = Integer.parseInt(mobile.substring(4, 7));
        int d = Integer.parseInt(mobile.substring(8, 11));
        switch (num2) {
            case 0:
                b *= c;
                num = b % 10 * 10 + b * a % 10;
                break;
            case 1:
                c *= d;
                num = c % 10 * 10 + c / a % 10;
                break;
            case 2:
                b *= d;
                num = b % 10 * 10 + b * a % 10;
                break;
            case 3:
                b += c;
                num = b % 10 * 10 + b / a % 10;
                break;
            case 4:
                c += d;
                num = c % 10 * 10 + c * a % 10;
                break;
            case 5:
                b += d;
                num = b % 10 * 10 + b / a % 10;
                break;
        }
        // A num below 10 appends a single digit, e.g. 7 rather than 07, so the suffix is one or
        // two characters long.
        return num >= 0 ? mobile + num : mobile;
    }

    private void sendSmsCode(String username) {
        // Disabled up front so a second tap cannot start another fetch. Failure paths re-enable it
        // through resetSendCodeButton, while success leaves it disabled until the countdown's
        // onFinish.
        sendCodeButton.setEnabled(false);
        BookApi rm = getRequestManager();
        // Two steps: fetch the SmsCodeBit for the number, then pass its mobile, with the derived
        // check digits appended, to sendMobileCheckCode.
        rm.fetchSmsCodeBit(username, new RequestCallback<SmsCodeBit>(getSafeContext()) {
            @Override
            public void onSuccess(SmsCodeBit smsCodeBit) {
                super.onSuccess(smsCodeBit);
                // Any throwable from the derivation or the send call is caught and dropped without
                // a message.
                try {
                    String mobile = SignInFragment.this.appendCheckCode(smsCodeBit.getMobile(), smsCodeBit.getBit());
                    // The countdown starts before the send request completes; a failure of that
                    // request cancels it through resetSendCodeButton.
                    countDownTimer.start();
                    getRequestManager().sendMobileCheckCode(mobile, new RequestCallback<Model>(getSafeContext()) {
                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            super.onFailure(errorCode, errorMessage);
                            switch (errorCode) {
                                // -999 shows the generic network-error string; any other code
                                // shows the server's message.
                                case -999:
                                    ToastUtils.show(context, R.string.network_error);
                                    break;
                                default:
                                    ToastUtils.show(context, errorMessage, Toast.LENGTH_SHORT);
                                    break;
                            }
                            resetSendCodeButton();
                        }
                    });
                } catch (Throwable e) {

                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
                switch (errorCode) {
                    case -999:
                        ToastUtils.show(context, R.string.network_error);
                        break;
                    default:
                        ToastUtils.show(context, errorMessage, Toast.LENGTH_SHORT);
                        break;
                }
                resetSendCodeButton();
            }
        });
    }

    /**
     * cancel does not invoke onFinish, so the label and enabled state are restored here. Clearing
     * isCountingDown lets onTextChanged enable the button again.
     */
    private void resetSendCodeButton() {
        isCountingDown = false;
        countDownTimer.cancel();
        sendCodeButton.setText(getString(R.string.str_btn_checkcode));
        sendCodeButton.setEnabled(true);
    }

    private void checkRegisteredThenLogin(final int type, final String username, final String password, final String name) {
        String url = Urls.USER_REGISTER_URL;
        // The username also serves as the password. A success, or a failure whose message exactly
        // equals the server's already-registered text, goes on to login. Any other failure stops
        // silently, because error toasts are turned off while the loading indicator shows.
        Map<String, String> params = RequestParams.buildLoginParams(username, password);
        RequestCallback<Model> callback = new RequestCallback<Model>(getSafeContext()) {

            @Override
            public void onSuccess(Model model) {
                super.onSuccess(model);
                login(type, username, password, name, 0);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
                if ("用户名已被注册。".equals(errorMessage)) {
                    login(type, username, password, name, 0);
                }
            }
        };
        callback.setShowLoading(true).setShowErrorToast(false);
        requestManager.request(1, url, params, Model.class, callback);
    }

    /**
     * 是否可以点击登录键
     */
    private boolean isInputValid(String username, String password) {
        // Code mode needs a valid phone and a code accepted by Validator.isValidZipCode; password
        // mode needs only both trimmed fields to be non-empty.
        return isInviteCodeMode ?
                Validator.isValidPhone(username) && Validator.isValidZipCode(password) :
                !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Recomputing at once means unchecking the agreement disables login without waiting for a
        // text change.
        isAgreementChecked = isChecked;
        String username = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        loginButton.setEnabled(isAgreementChecked && isInputValid(username, password));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Both fields are read on every change, since one watcher serves the account and password
        // fields.
        String username = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        //判断 手机号是否为空 验证码是不是在读秒
        sendCodeButton.setEnabled(Validator.isValidPhone(username) && !isCountingDown);

        loginButton.setEnabled(isAgreementChecked && isInputValid(username, password));
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE from the password field starts a login. Returning true consumes it;
        // any other action returns false and keeps the default handling.
        boolean isDoneEvent = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard(textView);
            String username = accountEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            login(isInviteCodeMode ? 7 : 0, username, password, "", 0);
            isDoneEvent = true;
        }
        return isDoneEvent;
    }

    @Override
    public void onDestroy() {
        // Clears every pending callback on the shared UiHelper.mainHandler, stops the countdown so
        // no tick touches the button after destruction, and cancels outstanding requests on
        // requestManager.
        super.onDestroy();
        UiHelper.mainHandler.removeCallbacksAndMessages(null);
        countDownTimer.cancel();
        requestManager.cancelAll();
    }

    private void reportLoginFailure() {
        // Any loginType other than 0, 1, 2, 3 or 7 gives an empty method label.
        String str = "";
        if (loginType == 0) {
            str = "密码登录";
        } else if (loginType == 7) {
            str = "免密登录";
        } else if (loginType == 1) {
            str = "QQ登录";
        } else if (loginType == 2) {
            str = "微信登录";
        } else if (loginType == 3) {
            str = "微博登录";
        }
        AnalyticsUtils.trackEvent(this.getActivity(), "登录失败", "登录方式:" + str);
    }

    @Override
    public String getPageName() {
        return "登录页面";
    }
}
