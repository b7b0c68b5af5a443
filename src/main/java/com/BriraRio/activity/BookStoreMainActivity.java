/*
 * Hosts the bookstore's main screen: a four-page ViewPager holding recommendation, free, VIP and
 * category fragments, bound to a TabLayout with custom tab views and bubble badges. onCreate runs
 * initData (current user and the all-label record), then initViews (task button, first-start
 * background work, overlay container), then setupTabs, and finally fires the page listener by hand
 * so the first page gets the same selection handling as a swipe. On a first start, worker threads
 * check for updates and red points, then chain into a web overlay (loadSharedPage) and a one-time
 * follow-up prompt (showNextDialog) on the main thread. Fields such as user, updateManager and
 * hasSharedFlag are read and written both by the UI thread and by these workers. Intents that
 * arrive later can switch the selected tab or forward to another activity.
 */
package com.BriraRio.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.DrawableRes;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.daldaro.app.AppSettings;
import com.daldaro.app.MainApplication;
import com.book.customerview.BasePopup;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.ResultCallback;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.dao.UserHelper;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.BookLabel;
import com.BriraRio.data.User;
import com.app.fragment.bookstore.BaseBookStoreFragment;
import com.app.fragment.bookstore.BookRecommendFragment;
import com.app.fragment.bookstore.BookStoreVipFragment;
import com.app.fragment.bookstore.FreeBooksFragment;
import com.BriraRio.fragment.account.AccountMoveFragment;
import com.app.fragment.BaseFragment;
import com.app.fragment.CategoryFragment;
import com.solvolix.net.UpdateService;
import com.book.utils.AppRouter;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.CacheManager;
import com.book.utils.ConfigPrefs;
import com.book.utils.NetworkUtils;
import com.book.utils.PageTracker;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.bookstore.onlineupdate.BookstoreClient;
import com.BriraRio.widget.ClickListener;
import com.kongyu.project.ApkEditorLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BookStoreMainActivity extends BaseTabStoreShelfActivity {
    /**
     * Page indexes that must match the order in which setupTabs adds TabItems, because the pager,
     * the switch in PageChangeListener and updateTabBubbles all address tabs by position.
     */
    public static final int TAB_RECOMMEND = 0;
    public static final int TAB_FREE = 1;
    public static final int TAB_VIP = 2;
    public static final int TAB_CATEGORY = 3;

    private Context context = this;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * One TabItem per page, built once in setupTabs. The adapter receives this same list, so it
     * hands out these fragment instances instead of creating new ones.
     */
    private ArrayList<TabItem> tabItems = new ArrayList<>();
    private BookDao labelDao = null;
    private UserDbManager userProvider = null;
    /**
     * Initialised from AppUtils in initData. The startup thread in loadStartupState may raise it
     * from false to true but never clears it.
     */
    private boolean hasSharedFlag = false;
    private BookLabel allBookLabel = null;
    public User user = null;
    /**
     * Assigned in onResume and again by the delayed red-point thread. The overlay and prompt
     * threads use whichever instance is current when they run.
     */
    private BookstoreClient updateManager;
    CacheManager flagStore;
    /**
     * Set from the isFirstStart extra in initViews and cleared on the first call to
     * showNextDialog, so the follow-up prompt chain runs at most once per activity instance.
     */
    private boolean firstStart;
    private ViewGroup webContainer;
    private WebView sharedWebView;
    private Button closeButton;
    private ImageButton taskButton;
    private TabLayout tabLayout;
    private PageChangeListener pageChangeListener;
    private View topBarView;
    /**
     * Holds the previously selected page. onPageSelected reports the click under this page's name
     * before overwriting it with the new position.
     */
    private int currentTab = 0;
    int leftOffset;
    MainApplication app;
    int rightOffset;
    int bottomOffset;
    int topOffset;
    /**
     * Filled only when AppUtils reports no status bar; otherwise it stays 0.
     */
    int statusBarHeight;
    public BasePopup.OnPopupResultListener dialogHelper;

    /**
     * Builds the screen, then starts optional background work. On a first start it launches
     * UpdateService with get_info_with_download set to false. When ConfigPrefs says a launch is
     * due, it fetches the current user on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setupWindow(true);
        setContentView(R.layout.activity_book_store_main);
        ApkEditorLoader.load(this);
        flagStore = CacheManager.getInstance(context);
        initData();
        initViews();
        setupTabs();
        // setupTabs has just created the listener, and ViewPager does not report its initial page.
        // Calling onPageSelected here applies the tab-0 flags, the bubble refresh and the tracking
        // at startup.
        pageChangeListener.onPageSelected(currentTab);
        Intent intent = getIntent();
        boolean isFirstStart = intent.getBooleanExtra("isFirstStart", false);
        if (isFirstStart) {
            Intent bookIntent = new Intent(context.getApplicationContext(), UpdateService.class);
            bookIntent.putExtra("get_info_with_download", false);
            startService(bookIntent);
        }
        boolean showDialog = ConfigPrefs.isLaunchDue(this);
        if (showDialog) {
            UserHelper.fetchCurrentUserOnMain(this, new ResultCallback<User>() {
                @Override
                public void onResult(@Nullable User currentUser) {
                    // Null, temporary and library users are skipped. Because recordLaunchTime is
                    // then not called, the launch stays due and the check repeats on the next
                    // start.
                    if (currentUser == null || currentUser.isTemp() || currentUser.isLibrary()) return;
                    WelcomeActivity.loadWelcomeInfo(activity);
                    ConfigPrefs.recordLaunchTime(activity);
                }
            });
        }
    }

    /**
     * With an offscreen limit of 2 and four pages, at most one page is detached: selecting page 0
     * keeps pages 1 and 2, and selecting page 1 keeps pages 0, 2 and 3.
     */
    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(2);

        tabItems.add(new TabItem("推荐", 0, new BookRecommendFragment()));
        tabItems.add(new TabItem("免费", 0, new FreeBooksFragment()));
        tabItems.add(new TabItem("VIP", 0, new BookStoreVipFragment()));
        tabItems.add(new TabItem("分类", R.drawable.btn_enter_searchmode, new CategoryFragment()));

        // The listener is added before setAdapter, so it is registered by the time the pager first
        // lays out its pages.
        pagerAdapter = new TabPagerAdapter(getFragmentManager(), tabItems);
        pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.absTabLayout);
        // setupWithViewPager creates one tab per adapter page, titled from getPageTitle. The loop
        // below replaces each default tab view with the custom layout.
        tabLayout.setupWithViewPager(viewPager);
        // Builds each tab's custom view from the layout
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.book_store_tablayout_tab);
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.bsTabTitle)).setText(tabItems.get(i).title);

                    ImageView search = (ImageView) tab.getCustomView().findViewById(R.id.bsTabIconView);
                    // An icon id of 0 marks a tab without an icon, and that tab's image view is
                    // hidden. Here only the category tab carries an icon.
                    search.setVisibility(tabItems.get(i).iconResId == 0 ? View.GONE : View.VISIBLE);
                    search.setImageResource(tabItems.get(i).iconResId);
                }

            }
        }
    }

    /**
     * Because super is not called, the framework's own saving of view and fragment state into
     * outState is skipped as well.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved.
    }

    /**
     * Runs each time the screen becomes visible: it begins an application session and turns
     * caching off. onStop ends the session, so the two calls come in pairs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ((MainApplication) getApplication()).beginSession();
        ((MainApplication) getApplication()).setCachingEnabled(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((MainApplication) getApplication()).endSession();
    }

    /**
     * Reloads user on every resume so it reflects the database at that moment. The intent is then
     * routed: a non-empty data path goes to AppRouter; otherwise the ME_SIGN_IN_BY_OTHER_METHOD
     * flag forwards the intent to SchoolAreaSeriesActivity. After that the analytics agent and the
     * application services are resumed, and a new BookstoreClient is created.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UiHelper.setCurrentActivity(this);
        user = userProvider.getCurrentUser();
        // getIntent returns the latest intent here, because onNewIntent calls setIntent before
        // this resume runs.
        if (getIntent() != null && getIntent().getData() != null) {
            String scheme = getIntent().getData().getPath();
            if (!"".equals(scheme) && scheme != null) {
                AppRouter.handleSchemeIntent(this, topBarView);
            }
        } else if (getIntent().getBooleanExtra("ME_SIGN_IN_BY_OTHER_METHOD", false)) {
            Intent i = getIntent();
            // The flag is cleared on the activity's own intent object before forwarding it. The
            // next onResume therefore reads false and does not forward again.
            i.putExtra("ME_SIGN_IN_BY_OTHER_METHOD", false);
            i.setClass(context, com.BriraRio.activity.SchoolAreaSeriesActivity.class);
            startActivity(i);
        }
        MobclickAgent.onResume(this);
        ((MainApplication) getApplication()).initServices();
        updateManager = new BookstoreClient(context);
        Intent intent = getIntent();
        boolean fromLaunch = intent.getBooleanExtra("isFirstStart", false);
        // On a first start, the delayed thread in initViews refreshes the bubbles after
        // checkRedPoints, so the refresh is left to it here.
        if (!fromLaunch)
            updateTabBubbles();
    }

    /**
     * Shows GoldAnimActivity at most once per calendar day. The last day shown is stored as
     * yyyy-MM-dd text in the date_today preferences, with a fixed default that never matches
     * today's text. The animation appears only while this activity is the current one and getLevel
     * returns 1. The date is written only after the launch, so a day on which the level check
     * fails does not use up the daily showing.
     */
    private void showDailyGoldAnim() {
        SharedPreferences preferences = getSharedPreferences("date_today", MODE_PRIVATE);
        String lastDate = preferences.getString("date", "1970-01-01");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = simpleDateFormat.format(new Date());
        if (UiHelper.getCurrentActivity() instanceof BookStoreMainActivity && !today.equals(lastDate)) {
            BookStoreMainActivity activity = this;
            int result = ((MainApplication) activity.getApplication()).getLevel();
            if (result == 1) {
                Intent intent = new Intent(this, GoldAnimActivity.class);
                startActivityForResult(intent, 0x102);
                // commit writes synchronously, so the day is recorded before the animation screen
                // can return.
                preferences.edit().putString("date", today).commit();
            }
        }
    }

    /**
     * Entered from several places (overlay close, back key, login success, the startup chain);
     * clearing firstStart on entry makes every later call a no-op. Users who still need to log in,
     * or who have no mobile number, get the daily animation. Users with a mobile number, an empty
     * JdPin and an affiche state of 0 trigger a background fetchAffiche instead. Any other user
     * sees nothing.
     */
    private void showNextDialog() {
        if (firstStart) {
            firstStart = false;
            if (AppUtils.isLoginRequired(this, user)) {
                showDailyGoldAnim();
                return;
            }

            if (TextUtils.isEmpty(user.getMobile())) {
                showDailyGoldAnim();
            } else if (AppUtils.isEmptyString(user.getJdPin()) && (user.getShowAfficheState() == 0)) {
                Thread jdThread = new Thread() {
                    public void run() {
                        final AccountMoveFragment.AccountMoveNotice notice = new AccountMoveFragment.AccountMoveNotice();
                        // The network call runs on this worker thread. The same notice object
                        // passed to fetchAffiche is put into the dialog's intent, and the dialog
                        // opens only when the status code is "0".
                        final BaseModel model = updateManager.fetchAffiche(String.valueOf(user.getUserId()), notice);
                        UiHelper.mainHandler.post(new Runnable() {
                            public void run() {
                                if (model.getStatuscode().equals("0")) {
                                    Intent i = new Intent(context, AccountMoveDialogActivity.class);
                                    i.putExtra("notice", notice);
                                    startActivity(i);
                                }
                            }
                        });
                    }
                };
                jdThread.start();
            }
        }
    }

    /**
     * On a worker thread, reloads the user and asks updateManager for a URL keyed by the user id.
     * An empty URL skips straight to showNextDialog. Otherwise the main thread shows webContainer
     * with a WebView loading that URL, with JavaScript and DOM storage enabled. The close button
     * marks the shared flag, hides the overlay and continues the prompt chain.
     */
    private void loadSharedPage() {
        Thread giftThread = new Thread() {
            @Override
            public void run() {
                user = userProvider.getCurrentUser();
                int userId = user.getUserId();
                final String url = updateManager.fetchUpdateUrl(userId);
                if (!AppUtils.isEmptyString(url)) {
                    UiHelper.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sharedWebView = (WebView) findViewById(R.id.sharedSucceedWebview);
                            closeButton = (Button) findViewById(R.id.btn_close);
                            webContainer.setVisibility(View.VISIBLE);
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.markShared(context);
                                    webContainer.setVisibility(View.GONE);
                                    showNextDialog();
                                }
                            });
                            sharedWebView.getSettings().setJavaScriptEnabled(true);
                            sharedWebView.getSettings().setDomStorageEnabled(true);
                            sharedWebView.loadUrl(url);
                            sharedWebView.setWebViewClient(new WebViewClient() {
                                // Links using the neuchild scheme are always consumed (true) and
                                // never loaded in the WebView. All other schemes fall through to
                                // the default client behaviour.
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
                                    boolean result;
                                    Uri uri = Uri.parse(urlStr);
                                    user = userProvider.getCurrentUser();
                                    if (uri.getScheme().equals("neuchild")) {
                                        // If the user is already logged in, the neuchild link is
                                        // swallowed without any action.
                                        if (AppUtils.isLoginRequired(context, user)) {
                                            UiHelper.showDefaultLoading(context);
                                            final String[] credentials = uri.getUserInfo().split(":");
                                            Thread loginThread = new Thread() {
                                                @Override
                                                public void run() {
                                                    final BaseModel model = updateManager.login(credentials[0], credentials[1], null, null, 0, null, 0, true);
                                                    UiHelper.mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            UiHelper.dismissLoading();
                                                            // Both "successful" and "0" count as success. On
                                                            // success the user is reloaded, the overlay is
                                                            // hidden and the prompt chain continues. On failure
                                                            // the model's error text is toasted and the overlay
                                                            // stays open.
                                                            if ("successful".equals(model.getStatuscode()) || "0".equals(model.getStatuscode())) {
                                                                user = userProvider.getCurrentUser();
                                                                webContainer.setVisibility(View.GONE);
                                                                showNextDialog();
                                                                ToastUtils.show(context, getString(R.string.login_success), Toast.LENGTH_SHORT);
                                                            } else {
                                                                ToastUtils.show(context, model.getError(), Toast.LENGTH_SHORT);
                                                            }
                                                        }
                                                    });
                                                }
                                            };
                                            loginThread.start();
                                        }
                                        result = true;
                                    } else {
                                        result = super.shouldOverrideUrlLoading(view, urlStr);
                                    }
                                    return result;
                                }
                            });
                        }
                    });
                } else {
                    showNextDialog();
                }
            }
        };
        giftThread.start();
    }

    /**
     * Mirrors onResume: pauses the analytics agent and releases the services that onResume
     * initialised.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ((MainApplication) getApplication()).releaseServices();
    }

    /**
     * Calls setIntent first so that the onResume that follows reads this intent's data and extras.
     * A serializable target class forwards the request to that activity. Without one, the pager
     * switches to target_tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            if (intent.getSerializableExtra("target") != null) {
                Class<?> mActivity = (Class<?>) intent.getSerializableExtra("target");
                Intent i = new Intent(this, mActivity);
                int targetTab = intent.getIntExtra("target_tab", -1);
                // A value of -1 means the extra was absent, so target_tab is copied into the
                // forwarded intent only when the caller supplied it.
                if (targetTab != -1) {
                    i.putExtra("target_tab", targetTab);
                }
                startActivity(i);
            } else {
                // Defaults to the current page, so an intent without target_tab leaves the
                // selection unchanged.
                int targetTab = intent.getIntExtra("target_tab", viewPager.getCurrentItem());
                String openFrom = intent.getStringExtra("open_from");
                if (targetTab == TAB_RECOMMEND && !TextUtils.isEmpty(openFrom)) {
                }
                viewPager.setCurrentItem(targetTab);
            }
        }
    }

    /**
     * Opens the label and user stores, loads the current user, and reads the shared flag. It also
     * guarantees that a label named 全部品牌 exists.
     */
    private void initData() {
        app = (MainApplication) getApplicationContext();
        labelDao = new BookDao(context);
        userProvider = new UserDbManager(context);
        user = userProvider.getCurrentUser();
        allBookLabel = labelDao.getLabelByName("全部品牌");
        // When the lookup finds nothing, the label is created with id 9999 and saved, so the same
        // lookup succeeds on later starts.
        if (allBookLabel == null) {
            BookLabel label = new BookLabel();
            label.setId(9999);
            label.setName("全部品牌");
            labelDao.saveLabel(label);
            allBookLabel = label;
        }
        hasSharedFlag = AppUtils.isSharedFlagSet(context);
    }

    /**
     * On a first start without a mounted SD card, it shows a toast and finishes. Otherwise it
     * starts the task button's frame animation, kicks off loadStartupState on a first start,
     * places the task button, schedules the red-point check and prepares the overlay container.
     */
    private void initViews() {
        firstStart = this.getIntent().getBooleanExtra("isFirstStart", false);
        if (firstStart && !AppUtils.isSdCardMounted()) {
            ToastUtils.show(this, getResources().getString(R.string.no_sdcard), Toast.LENGTH_LONG);
            this.finish();
        } else {
            taskButton = (ImageButton) findViewById(R.id.absTaskBtn);
            ((AnimationDrawable) taskButton.getDrawable()).start();
            ((MainApplication) getApplication()).setCachingEnabled(false);
            if (firstStart) {
                loadStartupState();
            }
            // Pins the button to the right edge: x is the screen width minus the button-width
            // dimension. For example, 1080 − 150 gives x = 930.
            taskButton.setX(AppSettings.getInstance().getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.newbie_task_btn_width));
            taskButton.setY(getResources().getDimensionPixelOffset(R.dimen.book_store_task_btn_init_x));
            taskButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    Context context = view.getContext();
                    AnalyticsUtils.trackEvent(context, getPageName(), "任务入口按钮点击量");
                    startTaskActivity();
                }
            });
            refreshTopBar(true);
            // Check the red points after a short delay
            if (getIntent().getBooleanExtra("isFirstStart", false))
                new Thread() {
                    // The 300 ms pause runs on this worker, not on the main thread. The thread
                    // then builds its own client, checks red points for the user id, and on the
                    // main thread clears the red-point setting before refreshing the bubbles.
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        updateManager = new BookstoreClient(context);
                        updateManager.checkRedPoints(user.getUserId());
                        UiHelper.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ConfigPrefs.setRedPoint(getApplicationContext(), false);
                                updateTabBubbles();
                            }
                        });
                    }
                }.start();
            webContainer = (ViewGroup) findViewById(R.id.webFrameLayout);
            // The height is read by reflection from the platform's internal dimen class. Any
            // failure is printed, and the height stays 0.
            if (!AppUtils.hasStatusBar(this)) {
                try {
                    Class<?> localClass = Class.forName("com.android.internal.R$dimen");
                    Object localObject = localClass.newInstance();
                    int resId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
                    statusBarHeight = (getResources().getDimensionPixelSize(resId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Passing null still makes the container clickable. While the overlay is visible,
            // touches stop at it instead of reaching the views beneath.
            webContainer.setOnClickListener(null);
            // Once the top bar has been laid out, the current page's fragment receives
            // onDataReset. By then setupTabs has run, so viewPager is set.
            AppUtils.waitForLayout((ViewGroup) findViewById(R.id.top_bar), new AppUtils.OnLayoutReadyListener() {
                @Override
                public void onLayoutReady() {
                    resetDownloadQueues().onDataReset();
                }
            });
        }
    }

    private void startTaskActivity() {
        Intent intent = new Intent(activity, TaskActivity.class);
        startActivity(intent);
    }


    /**
     * Posts to the UI thread so that worker threads can call it. After the base class's
     * refreshTabItems, the free tab's bubble follows red_point_free and the VIP tab's bubble
     * follows red_point_hot. INVISIBLE keeps each bubble's space in the layout. No other tab's
     * bubble is touched here.
     */
    private void updateTabBubbles() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshTabItems();
                TabLayout.Tab tab = tabLayout.getTabAt(TAB_FREE);
                if (tab != null && tab.getCustomView() != null) {
                    ((ImageView) tab.getCustomView().findViewById(R.id.bsTabBubbleView)).setVisibility(ConfigPrefs.getBooleanFlag(context, "red_point_free") ? View.VISIBLE : View.INVISIBLE);
                }
                tab = tabLayout.getTabAt(TAB_VIP);
                if (tab != null && tab.getCustomView() != null) {
                    ((ImageView) tab.getCustomView().findViewById(R.id.bsTabBubbleView)).setVisibility(ConfigPrefs.getBooleanFlag(context, "red_point_hot") ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Only the key-down of back is consumed. It closes the overlay and continues the prompt chain
     * when the overlay is visible, and otherwise defers to AppRouter. Key-up and all other keys go
     * through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webContainer.getVisibility() == View.VISIBLE) {
                webContainer.setVisibility(View.GONE);
                showNextDialog();
            } else {
                AppRouter.handleBackPress(this);
            }
            result = true;
        } else
            result = super.dispatchKeyEvent(event);
        return result;
    }

    /**
     * Returns the selected page's fragment cast to BaseBookStoreFragment. The result is null when
     * the index lies outside tabItems or the entry is null.
     */
    public BaseBookStoreFragment resetDownloadQueues() {
        BaseBookStoreFragment fragment = null;
        if (viewPager.getCurrentItem() < tabItems.size() && tabItems.get(viewPager.getCurrentItem()) != null) {
            fragment = (BaseBookStoreFragment) tabItems.get(viewPager.getCurrentItem()).fragment;
        }
        return fragment;
    }

    /**
     * Does nothing without a network connection. The worker passes the current shared flag to
     * checkAndApplyUpdate and keeps a true result. Back on the main thread, the application's
     * ready flag decides the next step: if it is not yet set, it is set and the web overlay is
     * loaded first; if it is already set, the prompt chain starts directly.
     */
    private void loadStartupState() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean previousFlag = hasSharedFlag;
                    boolean sharedNow = AppRouter.checkAndApplyUpdate(BookStoreMainActivity.this, hasSharedFlag);
                    if (!hasSharedFlag && sharedNow) {
                        hasSharedFlag = sharedNow;
                    }
                    UiHelper.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!((MainApplication) getApplication()).isReady()) {
                                ((MainApplication) getApplication()).setReady(true);
                                loadSharedPage();
                            } else {
                                showNextDialog();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Scroll-state changes are forwarded to the base class's onTabScrollChanged.
     */
    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            onTabScrollChanged();
        }

        /**
         * The click is reported before the per-page work, using the new position's title and the
         * previous page's name. A missing fragment or a bad index is ignored so the switch still
         * proceeds. Each case then stores "clicked" under a per-tab key in flagStore and clears
         * that tab's red-point flag. The recommendation and free pages also rebind their callbacks
         * and close any popup.
         */
        @Override
        public void onPageSelected(int position) {
            try {
                reportTabClick(position, tabItems.get(currentTab).fragment.getPageName());
            } catch (NullPointerException | IndexOutOfBoundsException e) {
            }
            BaseFragment fragment = tabItems.get(position).fragment;
            updateTabBubbles();
            switch (position) {
                case 0://推荐
                    flagStore.put("recommendationsState_flag", "clicked");
                    ConfigPrefs.setBooleanFlag(context, "red_point_recommend", false);
                    if (fragment instanceof BookRecommendFragment) {
                        ((BookRecommendFragment) fragment).bindCallbacks();
                        ((BookRecommendFragment) fragment).onPopupClosed();
                    }
                    break;
                case 1://免费
                    flagStore.put("freeState_flag", "clicked");
                    ConfigPrefs.setBooleanFlag(context, "red_point_free", false);
                    if (fragment instanceof FreeBooksFragment) {
                        ((FreeBooksFragment) fragment).bindCallbacks();
                        ((FreeBooksFragment) fragment).onPopupClosed();
                    }
                    break;
                case 2://VIP
                    flagStore.put("newbookState_flag", "clicked");
                    // The VIP page clears red_point_hot, which is the key updateTabBubbles reads
                    // for this tab.
                    ConfigPrefs.setBooleanFlag(context, "red_point_hot", false);
                    break;
                case 3://分类
                    flagStore.put("seriesState_flag", "clicked");
                    ConfigPrefs.setBooleanFlag(context, "red_point_content", false);
                    break;
                default:
                    break;
            }
            currentTab = position;
            // Registers the selected fragment with PageTracker and tracks the title shown on the
            // tab. This happens only after currentTab has been updated.
            PageTracker.getInstance().setFragment(BookStoreMainActivity.this, fragment);
            AnalyticsUtils.trackEvent(context, "书城画面子标签点击次数", pagerAdapter.getPageTitle(position).toString());

        }
    }

    /**
     * The starting value of 2 is always overwritten. An empty age, the literal text "null" or an
     * age outside 3–18 gives 0. Otherwise the ranges 3–5, 6–8, 9–11, 12–14 and 15–18 map to groups
     * 1 through 5.
     */
    private int getUserAgeGroup() {
        int result = 2;
        user = userProvider.getCurrentUser();
        if (TextUtils.isEmpty(user.getUser_ages()) || user.getUser_ages().equals("null")) {
            result = 0; // empty age
        } else {
            // The cast applies before the division, so whole years are truncated. For example,
            // 2900 days gives 2900 / 365 = 7, which is group 2.
            int nowAge = (int) AppUtils.parseDays(user.getUser_ages()) / 365;
            if (nowAge > 2 && nowAge < 6) {
                result = 1;
            } else if (nowAge > 5 && nowAge < 9) {
                result = 2;
            } else if (nowAge > 8 && nowAge < 12) {
                result = 3;
            } else if (nowAge > 11 && nowAge < 15) {
                result = 4;
            } else if (nowAge > 14 && nowAge < 19) {
                result = 5;
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Requests 0x102 (the daily animation) and 0x103 with result 0x1003 reuse the returned intent
     * to open SchoolAreaSeriesActivity. Every other request goes first to the visible fragment and
     * then to the base class's handleActivityResult. Request 6 additionally unregisters the
     * BookDownloadHelper receiver and stops its timer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0x102:
            case 0x103:
                if (resultCode == 0x1003) {
                    Intent i = data;
                    i.putExtra("ME_SIGN_IN_BY_OTHER_METHOD", false);
                    i.setClass(context, com.BriraRio.activity.SchoolAreaSeriesActivity.class);
                    startActivity(i);
                }
                break;
            default:
                if (getVisibleFragment() != null)
                    getVisibleFragment().onActivityResult(requestCode, resultCode, data);
                if (requestCode == 6) {
                    unregisterReceiver(BookDownloadHelper.eyesightReceiver);
                    BookDownloadHelper.stopEyesightTimer(this);
                }
                handleActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    // 返回当前可见的Fragment
    private Fragment getVisibleFragment() {
        // Scans in tab order and returns the first fragment whose isVisible is true, or null when
        // none is.
        for (TabItem tab : tabItems) {
            if (tab != null && tab.fragment != null && tab.fragment.isVisible()) {
                return tab.fragment;
            }
        }
        return null;
    }

    /**
     * Serves the prebuilt fragments from the shared list. Because destroyItem does nothing, pages
     * stay attached once they have been created.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<TabItem> items;
        /**
         * Number of upcoming getItemPosition calls that will answer POSITION_NONE.
         * notifyDataSetChanged sets it to the page count.
         */
        private int pendingRefresh = 0;

        TabPagerAdapter(FragmentManager fragmentManager, ArrayList<TabItem> items2) {
            super(fragmentManager);
            items = items2;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (items == null || items.isEmpty() || items.get(position) == null) ? null : items.get(position).fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are never destroyed.
        }

        @Override
        public void notifyDataSetChanged() {
            pendingRefresh = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * While the counter is positive, each call decrements it and reports POSITION_NONE, so the
         * pager removes and re-adds that page. For example, with 4 pages the next four calls
         * answer NONE, and later calls fall back to the default unchanged position. The countdown
         * spans calls regardless of which item they concern.
         */
        @Override
        public int getItemPosition(Object object) {
            int result;
            if (pendingRefresh > 0) {
                pendingRefresh--;
                result = POSITION_NONE;
            } else {
                result = super.getItemPosition(object);
            }
            return result;
        }

        /**
         * Reads the outer tabItems rather than items. Both refer to the same list, because the
         * constructor receives tabItems.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).title;
        }
    }

    /**
     * An iconResId of 0 means the tab shows no icon.
     */
    private class TabItem {
        String title;
        @DrawableRes
        int iconResId;
        BaseFragment fragment;

        public TabItem(String t, @DrawableRes int res, BaseFragment f) {
            title = t;
            iconResId = res;
            fragment = f;
        }
    }

    /**
     * Appends 搜索 to the title of page 3, the category tab that shows the search icon. A bad
     * position throws, which reportTabClick catches.
     */
    public String getTabTitle(int key) throws NullPointerException, IndexOutOfBoundsException {
        String title = pagerAdapter.getPageTitle(key).toString();
        if (key == 3)
            title += "搜索";
        return title;
    }

    /**
     * Pages with an empty name are skipped. The event carries a map built from the tab title, and
     * any exception is swallowed so that reporting never interrupts a tab switch.
     */
    private void reportTabClick(int position, String page) {
        if (TextUtils.isEmpty(page))
            return;
        try {
            String title = getTabTitle(position);
            Map<String, String> map = new HashMap<>();
            map.put("事件", "书城页二级菜单的" + title + "Tab点击");
            AnalyticsUtils.trackEvent(this, page, "书城" + title + "Tab点击事件", map);
        } catch (Exception e) {

        }
    }

    /**
     * Fixed page name used in this screen's analytics events, such as the task button click.
     */
    @Override
    protected String getPageName() {
        return "书城页";
    }

}
