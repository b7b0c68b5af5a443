/*
 * Hosts the "my" area: a left list fragment and a right-hand pane whose fragment showTab swaps
 * according to a tab constant. The left list reports selections through tabListener. The user info
 * fragment reports closing through leftListener, which makes the list refresh its user details.
 * The login state sampled at creation fixes the transition style: logged-in sessions animate and
 * skip the back stack, while logged-out sessions record each tab change on it. Results from
 * sign-in, registration and binding screens arrive in onActivityResult, which may switch tabs,
 * open the book store now or defer that to onResume, or start follow-up screens.
 */
package com.BriraRio.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.BriraRio.R;
import com.daldaro.app.MainApplication;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.BriraRio.fragment.account.BindPhoneFragment;
import com.BriraRio.fragment.account.ChatFragment;
import com.BriraRio.fragment.account.FragmentCallbacks;
import com.BriraRio.fragment.account.MeLeftListFragment;
import com.BriraRio.fragment.account.MedalFragment;
import com.BriraRio.fragment.account.ProxyCouponFragment;
import com.BriraRio.fragment.account.SettingFragment;
import com.BriraRio.fragment.userinfo.UserInfoFragment;
import com.BriraRio.fragment.aboutus.AboutUsContainerFragment;
import com.BriraRio.fragment.coupon2.CouponContainerFragment;
import com.BriraRio.fragment.coupon.CouponHostFragment;
import com.book.utils.AppRouter;
import com.book.utils.AppUtils;
import com.book.utils.ConfigPrefs;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;
import com.umeng.analytics.MobclickAgent;

public class UserCentreActivity extends BaseTabActivity {
    // 点击底部“我的”tab后点击左侧tab的行为
    public static final int TAB_USER_INFO = 0;
    public static final int TAB_COUPON = 1;
    public static final int TAB_GIFT = 2;
    public static final int TAB_CASH = 3;
    public static final int TAB_SETTING = 4;
    public static final int TAB_FEEDBACK = 5;
    public static final int TAB_ABOUT_US = 6;
    public static final int TAB_WELFARE = 7;
    public static final int TAB_SIGN_IN_RESULT = 8;
    public static final int TAB_MEDAL = 9;

    /**
     * Each fragment is tagged so that showTab and the callbacks can find and reuse an instance
     * that is already added.
     */
    private static final String TAG_LEFT_FRAGMENT = "tag_left_fragment";
    private static final String TAG_USER_INFO = "usercentre_userinfo";
    private static final String TAG_COUPON = "usercentre_coupon";
    private static final String TAG_GIFT = "usercentre_gift";
    private static final String TAG_CASH = "usercentre_cash";
    private static final String TAG_SETTING = "usercentre_setting";
    private static final String TAG_FEEDBACK = "usercentre_feedback";
    private static final String TAG_ABOUT_US = "usercentre_aboutus";
    private static final String TAG_WELFARE = "usercentre_welfare";
    private static final String TAG_MEDAL = "usercentre_medal";

    /**
     * -1 means no tab has been shown yet. -2 is set by showTabAfterReset and showTabIfIdle to
     * force a fresh UserInfoFragment and to get past the same-tab check in showTab.
     */
    private int currentTab = -1;
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * Sampled once in initState and not reassigned afterwards, so the transition style chosen at
     * creation stays for the activity's lifetime.
     */
    private boolean loggedIn = false;
    private MeLeftListFragment leftFragment;
    /**
     * Read from the "register" extra and handed to the next UserInfoFragment created; it is then
     * cleared, so later instances get false.
     */
    private boolean registerFlag;
    /**
     * When set, this listener takes over the back key in dispatchKeyEvent instead of AppRouter.
     */
    private BackListener backListener;

    public void setBackListener(BackListener listener) {
        this.backListener = listener;
    }

    FragmentCallbacks.OnFragmentResultListener tabListener = new FragmentCallbacks.OnFragmentResultListener() {
        @Override
        public void onFragmentResult(int resultCode, Bundle b, Fragment next) {
            showTab(resultCode, next);
        }

        @Override
        public void onLoginPointHidden() {
            findViewById(R.id.img_login_point).setVisibility(View.INVISIBLE);
        }
    };
    FragmentCallbacks.CloseListener leftListener = new FragmentCallbacks.CloseListener() {
        @Override
        public void onClose() {
            // Looks the list up by tag instead of using leftFragment, and does nothing if the list
            // is not attached.
            MeLeftListFragment left = (MeLeftListFragment) fragmentManager.findFragmentByTag(TAG_LEFT_FRAGMENT);
            if (left != null) {
                left.refreshUserInfo();
            }
        }
    };

    /**
     * Together these carry a book store request from onActivityResult to the next onResume,
     * because results are delivered before the activity resumes.
     */
    private boolean resumePending;
    private Intent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        if (AppUtils.isLoggedIn(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setImmersiveMode(true);
        setContentView(R.layout.activity_usercentre);
        ApkEditorLoader.load(this);
        AppUtils.applyStatusBarStyle(this);
        initState();

        resumePending = false;
        pendingIntent = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void initState() {
        registerFlag = getIntent().getBooleanExtra("register", false);
        context = this;
        fragmentManager = getFragmentManager();
        currentTab = -1;

        loggedIn = AppUtils.isLoggedIn(this);

        setupLeftFragment();
        // Every branch that shows a tab opens settings. A logged-out start without type=setting
        // and without a register or login extra shows only the left list.
        if (loggedIn) {
            if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("setting")) {
                showTab(UserCentreActivity.TAB_SETTING, null);
            } else {
                showTab(UserCentreActivity.TAB_SETTING, null);
            }
        } else {
            if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("setting")) {
                showTab(UserCentreActivity.TAB_SETTING, null);
            } else if (getIntent().getBooleanExtra("register", false) || getIntent().getBooleanExtra("login", false)) {
                showTab(UserCentreActivity.TAB_SETTING, null);
            }
        }
    }

    private void openBookStore(Intent data) {
        // Hides the keyboard using the store button's window token, then marks the store button
        // selected and the me button not.
        hideInput((ImageView) findViewById(R.id.btn_store));
        ImageView btn_store = (ImageView) findViewById(R.id.btn_store);
        ImageView btn_me = (ImageView) findViewById(R.id.btn_me);
        btn_store.setSelected(true);
        btn_me.setSelected(false);
        // data must not be null. It is reused as the launch intent, so extras from the returning
        // screen are forwarded along with this marker.
        data.putExtra("ME_SIGN_IN_BY_OTHER_METHOD", true);
        data.setClass(context, BookStoreMainActivity.class);
        // Brings an existing BookStoreMainActivity to the front instead of creating another; this
        // activity then finishes.
        data.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(data);
        finish();
    }

    @Override
    public void hideInput(View v) {
        InputMethodManager mInputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void setupLeftFragment() {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // An instance found by tag is reused as it is; only a newly created one gets tabListener
        // attached here.
        leftFragment = (MeLeftListFragment) fragmentManager.findFragmentByTag(TAG_LEFT_FRAGMENT);
        if (leftFragment == null) {
            leftFragment = new MeLeftListFragment();
            leftFragment.setListener(tabListener);
        }
        if (loggedIn) {
            ft.setCustomAnimations(R.animator.fragment_slide_right_enter, 0);
        }

        // Placed under its tag so that leftListener and onResume can look it up.
        ft.replace(R.id.ll_left_fragment, leftFragment, TAG_LEFT_FRAGMENT);
        ft.commit();
    }

    private void showTabAfterReset(int tab) {
        // Acts only while the user info tab is shown; -2 makes showTab rebuild that fragment even
        // though the tab number is unchanged.
        if (currentTab == TAB_USER_INFO) {
            currentTab = -2;
            showTab(tab, null);
        }
    }

    public void showTabIfIdle(int tab, Fragment next) {
        if (currentTab == TAB_USER_INFO) {
            currentTab = -2;
            showTab(tab, next);
        }
    }

    @SuppressLint("NewApi")
    private void showTab(int tab, Fragment next) {
        // Re-selecting the current tab is ignored only when logged in. When logged out, the pane
        // is replaced again and another back stack entry is added.
        if (loggedIn && currentTab == tab) {
            return;
        }
        String newTag = null;
        Fragment fragment = null;
        switch (tab) {
            case TAB_USER_INFO: {
                fragment = fragmentManager.findFragmentByTag(TAG_USER_INFO);
                // Rebuilt when absent or after a reset (-2); the register flag goes to the new
                // instance once.
                if (fragment == null || currentTab == -2) {
                    fragment = new UserInfoFragment();
                    ((UserInfoFragment) fragment).setListener(leftListener);
                    ((UserInfoFragment) fragment).setRegisterFlag(registerFlag);
                    registerFlag = false;
                    newTag = TAG_USER_INFO;
                } else if (loggedIn) {
                    newTag = TAG_USER_INFO;
                } else {
                    // Logged out with an existing instance and no reset: returns without replacing
                    // anything and leaves currentTab unchanged.
                    return;
                }
            }
            break;
            case TAB_COUPON: {
                // The remaining tabs reuse the fragment found under their tag and create one only
                // when none exists.
                newTag = TAG_COUPON;
                fragment = fragmentManager.findFragmentByTag(TAG_COUPON);
                if (fragment == null) {
                    fragment = new CouponContainerFragment();
                }
            }
            break;
            case TAB_GIFT: {
                newTag = TAG_GIFT;
                fragment = fragmentManager.findFragmentByTag(TAG_GIFT);
                if (fragment == null) {
                    fragment = new CouponHostFragment();
                }
            }
            break;
            case TAB_CASH: {
                newTag = TAG_CASH;
                fragment = fragmentManager.findFragmentByTag(TAG_CASH);
                if (fragment == null) {
                    fragment = new ProxyCouponFragment();
                }
            }
            break;
            case TAB_SETTING: {
                newTag = TAG_SETTING;
                fragment = fragmentManager.findFragmentByTag(TAG_SETTING);
                if (fragment == null) {
                    fragment = new SettingFragment();
                }
            }
            break;
            case TAB_FEEDBACK: {
                newTag = TAG_FEEDBACK;
                fragment = fragmentManager.findFragmentByTag(TAG_FEEDBACK);
                if (fragment == null) {
                    fragment = new ChatFragment();
                }
            }
            break;
            case TAB_ABOUT_US: {
                newTag = TAG_ABOUT_US;
                fragment = fragmentManager.findFragmentByTag(TAG_ABOUT_US);
                if (fragment == null) {
                    fragment = new AboutUsContainerFragment();
                }
            }
            break;
            case TAB_MEDAL: {
                newTag = TAG_MEDAL;
                fragment = fragmentManager.findFragmentByTag(TAG_MEDAL);
                if (fragment == null) {
                    fragment = new MedalFragment();
                }
            }
            break;
            case TAB_WELFARE: {
                newTag = TAG_WELFARE;
                fragment = fragmentManager.findFragmentByTag(TAG_WELFARE);
                if (fragment == null) {
                    fragment = BindPhoneFragment.newInstance(false, true);
                }
            }
            break;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (loggedIn) {
            ft.setCustomAnimations(R.animator.push_left_in, 0);
        }

        ft.replace(R.id.ll_fragment, fragment, newTag);
        if (!loggedIn) {
            // When logged out, each tab change is recorded on the back stack.
            ft.addToBackStack(null);
        }
        ft.commit();

        // Set after commit, which runs asynchronously, so the fragment may not be attached yet
        // when this method returns.
        currentTab = tab;
    }

    public interface BackListener {
        void onBack();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-down is consumed and routed to backListener if one is set, otherwise to
        // AppRouter; other keys and back key-up go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (backListener != null) {
                backListener.onBack();
            } else {
                AppRouter.handleBackPress(this);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragmentManager != null) {
            MeLeftListFragment left = (MeLeftListFragment) fragmentManager.findFragmentByTag(TAG_LEFT_FRAGMENT);
            if (left != null) {
                left.refreshUserInfo();
            }
        }

        UiHelper.setCurrentActivity(this);
        MobclickAgent.onResume(this);
        // Carries out a book store opening deferred by request 4 with result 4099; openBookStore
        // finishes this activity.
        if (resumePending && pendingIntent != null) {
            openBookStore(pendingIntent);
            resumePending = false;
            pendingIntent = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stays armed only while an intent is still pending, so the next onResume retries it.
        resumePending = pendingIntent != null;
    }

    @Override
    protected void onStart() {
        // Each start begins an app session and each stop ends it, so the calls pair up across
        // visibility changes.
        super.onStart();
        ((MainApplication) getApplication()).beginSession();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((MainApplication) getApplication()).endSession();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 8:
                // Result 4101 for request 8 opens sign-in with request 3, whose result comes back
                // here later. The case then falls through with the same result code, which matches
                // neither check below.
                if (resultCode == 4101) {
                    startActivityForResult(new Intent(this, SignInActivity.class), 3);
                }
                // falls through
            case 1:
            case 3:
                // Login state is re-read from AppUtils here, not from the loggedIn field sampled
                // at creation.
                if (resultCode == 4097
                        && AppUtils.isLoggedIn(context)) {
                    showTab(TAB_USER_INFO, null);
                    leftFragment.resetSelection();
                }
                if (resultCode == 4099) {
                    openBookStore(data);
                }
                break;
            case 4: {
                switch (resultCode) {
                    // 4097, 4102 and 4099 all leave this inner switch and reach the phone check
                    // below; 4099 also stores data for onResume.
                    case 4097:
                    case 4102:
                        break;
                    case 4099:
                        pendingIntent = data;
                        resumePending = true;
                        break;
                    case 4100: {
                        // When data is present, sets the cash coupon red point flag, broadcasts it
                        // with headViewCount 0 and reuses data to start BindSuccessAnimActivity.
                        // The method then returns without the phone check.
                        if (data != null) {
                            ConfigPrefs.setBooleanFlag(context, "red_point_cashcoupon", true);
                            Intent in = new Intent("red_point_cashcoupon");
                            in.putExtra("headViewCount", 0);
                            this.sendBroadcast(in);

                            data.setClass(this, BindSuccessAnimActivity.class);
                            data.putExtra("by", "注册成功");
                            startActivity(data);
                        }
                    }
                    return;
                    // Any other result for request 4 ends handling here.
                    default:
                        return;
                }
                // Reads the current user from the local database. A mobile number that fails
                // isValidPhone sends the user to phone binding with the gift flag; otherwise the
                // user information screen opens.
                UserDbManager userDbManager = new UserDbManager(this);
                User user = userDbManager.getCurrentUser();
                if (!AppUtils.isValidPhone(user.getMobile())) {
                    Intent i = new Intent(this, UserBindingPhoneActivity.class);
                    i.putExtra("bindGetGiftFlag", true);
                    startActivity(i);
                } else {
                    startActivity(new Intent(this, UserInformationActivity.class));
                }
                if (AppUtils.isLoggedIn(context)) {
                    // Rebuilds the user info pane only if it is the tab currently shown.
                    showTabAfterReset(TAB_USER_INFO);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "我的页面";
    }
}
