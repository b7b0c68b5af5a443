/*
 * Shows the launch screen, choosing by a stored config value between a splash image cached for
 * today's date and an SDK splash ad, then counts down from five on a Timer. The TimerTask posts
 * MSG_COUNTDOWN to the main-thread handler each second and MSG_FINISH once the count reaches zero.
 * The skip button, a tap on the splash image (MSG_OPEN_MARKET) and an ad click can also end the
 * screen. The handler acts on the first finishing message only, guarded by launchHandled, and
 * opens the guide pages on this version's first launch, otherwise the market deep link or the main
 * activity. goToMain records that this version has launched, so later starts skip the guide.
 */
package com.BriraRio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bookstore.R;
import com.daldaro.app.AppSettings;
import com.daldaro.app.MainApplication;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.ScreenModel;
import com.BriraRio.data.ShareAppInfo;
import com.BriraRio.downloadmanager.FlashScreenService;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.Urls;
import com.BriraRio.widget.ClickListener;
import com.BriraRio.widget.CircleIndicatorView;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ConfigPrefs;
import com.book.utils.UiHelper;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * description ： app启动页，程序入口第一个页面。
 */
public class StartPageActivity extends BaseActivity {
    private Context context = this;
    private ScreenModel screen;
    private BookDao screenDao;
    private Date date;
    /**
     * Message codes for the handler: MSG_COUNTDOWN only updates the skip label, while every other
     * code ends the splash, and MSG_OPEN_MARKET also routes to the activity page instead of the
     * main screen.
     */
    private static final int MSG_FINISH = 0;
    private static final int MSG_COUNTDOWN = 1;
    private static final int MSG_OPEN_MARKET = 100;
    private ImageView splashImage;
    private Button skipButton;
    private RelativeLayout splashContainer;
    private SplashAdHelper splashAd;
    private Drawable splashDrawable; // 开屏背景图
    /**
     * ticked becomes true on the first timer run and paused at the first onPause, and onResume
     * uses the pair to restart the countdown; launchHandled lets the handler route only once.
     */
    private boolean ticked, paused, launchHandled;
    /**
     * Prefix of the per-version first-launch flag in the SettingGuide preferences, with the
     * version appended; for example version "4.12.0" gives the key "FirstLaunching4.12.0".
     */
    private final String firstLaunchKey = "FirstLaunching";
    private BookstoreClient updater = null;
    /**
     * Today's date in this format is both the value passed to the expiry purge and the lookup key
     * for today's splash row.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick shows the current value and then decrements it, so starting from 5 the
            // label reads 5, 4, 3, 2, 1, and the task sees 0 on a later run and posts MSG_FINISH
            // about five seconds after the start.
            if (msg.what == MSG_COUNTDOWN) {
                skipButton.setText(getString(R.string.str_skip_1, countdown--));
            } else if (!launchHandled) {
                launchHandled = true;
                // Share text and URL are fetched on every exit path, before routing.
                requestAppShareInfo();
                // A first launch of this version shows the guide even when the splash image was
                // tapped; the guide's done button later calls goToMain.
                if (isFirstLaunch()) {
                    showGuidePages();
                } else if (msg.what == MSG_OPEN_MARKET) {
                    // When a current user exists, their id is appended to the activity URL as an
                    // extra query parameter, for example url + "&user=42".
                    String userParam = getCurrentUser() != null ? ("&user=" + getCurrentUser().getUserId()) : "";
                    // The market screen is reached through the custom-scheme deep link, carrying
                    // the splash row's titles, intro and URL as extras.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("neuchild://neuchild.app/market"));
                    intent.putExtra("isFirstStart", true);
                    intent.putExtra("market_title", screen.getShare_active_title());
                    intent.putExtra("market_intro", screen.getShare_active_intro());
                    intent.putExtra("market_url", screen.getActivity_des_url() + userParam);
                    intent.putExtra("market_top_title", screen.getActive_name());
                    intent.putExtra("market_from", "splash");
                    startActivity(intent);
                    finish();
                } else {
                    goToMain();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.kongyu.project.ApkEditorLoader.load(this);
        setStatusBarEnabled(false);
        // A launcher MAIN intent arriving when this activity is not the task root means the app's
        // task already exists, so this instance closes and the existing task stays in front.
        if (!isTaskRoot()) { // 已有任务栈时，从桌面再次启动则直接关闭本页
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏statue_bar
        setContentView(R.layout.activity_start_page);
        com.kongyu.project.ApkEditorLoader.load(this);
        // initViews picks the splash source and may already start the countdown before the folder
        // setup below runs.
        initViews();
        // Makes sure the storage folder exists and holds a .nomedia marker; the marker path is
        // plain string concatenation, so storageDir is expected to end with a separator.
        String appFolder = AppSettings.storageDir;
        File fileFolder = new File(appFolder);
        try {
            String mediaDir = appFolder + ".nomedia";
            if (!fileFolder.exists()) {
                // Whether or not mkdir succeeds, the marker file is created when it is missing.
                if (fileFolder.mkdir()) {
                    new File(mediaDir).createNewFile();
                } else {
                    File file = new File(mediaDir);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                }
            } else {
                File file = new File(mediaDir);
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
        } catch (IOException e) {
            // An IO failure is only logged and startup continues without the marker.
            e.printStackTrace();
        }
        ((MainApplication) getApplication()).resetPendingSync();
        ((MainApplication) getApplication()).sendHeartbeat();
        AnalyticsUtils.trackEvent(this, "GuideOnePageInit", "向导页1展现");
    }

    /// 开启主界面，并记录当前版本已非首次启动
    protected void goToMain() {
        Intent i = new Intent(StartPageActivity.this, BookStoreMainActivity.class);
        i.putExtra("isFirstStart", true);
        startActivity(i);
        // The preference writes after finish() still run, because finish only schedules the
        // teardown.
        finish();
        SharedPreferences configPrefs = getSharedPreferences("SettingGuide", MODE_PRIVATE);
        //first login mark as false
        configPrefs.edit().putBoolean("firstLoginFlag", false).apply();
        // Versions are compared as strings, character by character: above "4.11.0" a per-version
        // flag is written, so each later version shows the guide once; at or below it only
        // firstLoginFlag counts.
        if (AppSettings.getInstance().getVersion().compareTo("4.11.0") > 0) {
            configPrefs.edit().putBoolean(firstLaunchKey + AppSettings.getInstance().getVersion(), false).apply();
        }
    }

    /**
     * 获取视图
     */
    @SuppressLint("NewApi")
    private void initViews() {
        UiHelper.getStatusBarHeight(this);
        splashContainer = (RelativeLayout) findViewById(R.id.splashAdContainer);
        splashImage = (ImageView) findViewById(R.id.splashImageView);
        skipButton = (Button) findViewById(R.id.splashSkipBtn);
        // On tablets the ad container takes the screen height minus the bottom margin at a 10:16
        // width; for example 1600 - 200 = 1400 high gives 1400 / 16 = 87 after integer division,
        // times 10 = 870 wide.
        if (AppSettings.getInstance().isTablet()) {
            splashContainer.getLayoutParams().height = AppSettings.getInstance().getScreenHeight() - getResources().getDimensionPixelOffset(R.dimen.ad_splash_margin_bottom);
            splashContainer.getLayoutParams().width = (splashContainer.getLayoutParams().height / 16) * 10;
        }
        updater = new BookstoreClient(context);
        screenDao = new BookDao(context);
        date = new Date();
        // Today's date is passed to the DAO's expiry purge before today's row is looked up.
        screenDao.deleteExpiredScreenModels(dateFormat.format(date));
        // The value stored under key "0" selects the source: "1" uses the SDK ad, while "0", a
        // missing key (default "0") or any other value uses the cached image.
        switch (ConfigPrefs.getConfigPrefs(this).getString("0", "0")) {
            case "0":
            default:
                // 1.后端返回了闪屏数据
                screen = screenDao.getScreenModelAt(dateFormat.format(date)); // 查询当天数据库中闪屏数据
                if (screen != null) {
                    // The file name is the part of the image URL from its last slash, slash
                    // included; for example ".../img/a.jpg" gives "/a.jpg", which is then looked
                    // up under the FlashScreen folder.
                    String screenPath = screen.getImageUrl().substring(screen.getImageUrl().lastIndexOf("/"));
                    splashDrawable = Drawable.createFromPath(AppSettings.storageDir + "FlashScreen/" + screenPath);
                    // createFromPath yields null when the file cannot be decoded or read, and then
                    // the code falls through to syncUserInfo over the default background.
                    if (splashDrawable != null) {
                        // 显示广告图片并计数
                        Map<String, String> product = new HashMap();
                        product.put("闪屏名称", screen.getActive_name());
                        AnalyticsUtils.trackEvent(context, "闪屏页", "闪屏展现次数", product);
                        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        splashImage.setImageDrawable(splashDrawable);
                        // Type "0" marks the cached-image path so that the skip button records its
                        // analytics event.
                        showSkipButton("0");
                        // 点击图片打开活动页
                        splashImage.setOnClickListener(new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                // A tap opens the market page only when the row has an activity
                                // URL; otherwise it is ignored and the countdown continues.
                                if (!AppUtils.isEmpty(screen.getActivity_des_url())) {
                                    Map<String, String> product = new HashMap();
                                    product.put("闪屏名称", screen.getActive_name());
                                    AnalyticsUtils.trackEvent(context, "闪屏页", "闪屏页点击闪屏图片", product);
                                    handler.sendEmptyMessage(MSG_OPEN_MARKET);
                                }
                            }
                        });
                        // This break skips syncUserInfo because showSkipButton has already started
                        // the countdown, and running both would leave two timers ticking.
                        break;
                    }
                }
                // Reached when today has no row or its image cannot be loaded; the countdown runs
                // without a visible skip button, since only showSkipButton shows it.
                syncUserInfo();
                break;
            case "1":
                // 配置为广告模式时，使用广点通SDK获取开屏广告
                if (isFirstLaunch()) { // 此时不应该加载广告
                    syncUserInfo();
                } else {
                    // The SDK reports back through SplashAdHelper: a shown ad starts the skip
                    // countdown, and no ad shortens it to two seconds.
                    splashAd = new SplashAdHelper();
                    splashAd.loadAd(this, splashContainer);
                }
                break;
        }
        // 开启下载闪屏数据的服务
        startService(new Intent(this, FlashScreenService.class));
        // The welfare status is queried on a plain background thread and stored on the application
        // object; nothing here waits for it.
        new Thread() {
            @Override
            public void run() {
                ((MainApplication) getApplication()).setLevel(updater.queryWelfareStatus());
            }
        }.start();
    }

    /**
     * 展示跳过按钮并开始倒数
     */
    private void showSkipButton(final String type) {
        // Schedules the field task with no delay, so the first tick fires at once and then every
        // second; a TimerTask can be scheduled only once, so this must not run twice on the same
        // task.
        timer.schedule(countdownTask, 0, 1000);
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Only the cached-image path ("0") records a skip event; the ad path just
                // finishes.
                switch (type) {
                    case "0":
                        if (screen != null) {
                            Map<String, String> product = new HashMap();
                            product.put("闪屏名称", screen.getActive_name());
                            AnalyticsUtils.trackEvent(context, "闪屏页", "闪屏页点击跳过", product);
                        }
                        break;
                    case "1":
                    default:
                        break;
                }
                // The skip goes through the same launchHandled guard as the timer's own finish
                // message.
                handler.sendEmptyMessage(MSG_FINISH);
            }
        });
    }

    private void syncUserInfo() { // 重新倒数，已登录用户在后台同步数据
        final UserDbManager userDb = new UserDbManager(context);
        // restartCountdown creates a fresh Timer and task instead of using the field instances.
        restartCountdown();
        // The background sync runs only for a user with a non-empty name and an id other than -1.
        if (!"".equals(userDb.getCurrentUser().getName()) && userDb.getCurrentUser().getId() != -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updater.syncGoodsIds((List) null, userDb.getCurrentUser().getUserId());
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Orientation is reapplied on every resume: landscape on tablets, portrait otherwise.
        setRequestedOrientation(AppSettings.getInstance().isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A countdown that had ticked before a pause gets a new timer; countdown is not reset, so
        // the count resumes from its current value.
        if (ticked && paused) {
            restartCountdown();
        }
        // Coming back from a clicked SDK ad goes straight to the main screen.
        if (splashAd != null && splashAd.isAdClicked()) {
            goToMain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // The timer is stopped only when the user left through an ad click, and ticked is cleared
        // so onResume does not restart it.
        if (splashAd != null && splashAd.isAdClicked()) {
            timer.cancel();
            countdownTask.cancel();
            ticked = false;
        }
    }

    @Override // 闪屏页禁止返回
    public void onBackPressed() {
    }

    /**
     * A cancelled Timer cannot take new tasks and a TimerTask can be scheduled only once, so both
     * are recreated here.
     */
    public void restartCountdown() {
        timer = new Timer();
        countdownTask = new CountdownTask();
        timer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Seconds left on the splash: read on the timer thread, decremented on the main thread, and
     * lowered to 2 by onNoAD.
     */
    private int countdown = 5;
    /**
     * Initial timer and task used by showSkipButton; restartCountdown replaces both.
     */
    private Timer timer = new Timer();
    private CountdownTask countdownTask = new CountdownTask();

    /**
     * Runs on the Timer's own thread and only posts messages, so view updates happen in the
     * main-thread handler.
     */
    private final class CountdownTask extends TimerTask {
        @Override
        public void run() {
            ticked = true;
            // At zero it posts the finish message and cancels itself, so no further ticks arrive
            // from this task.
            if (countdown <= 0) {
                handler.sendEmptyMessage(MSG_FINISH);
                cancel();
            } else {
                handler.sendEmptyMessage(MSG_COUNTDOWN);
            }
        }
    }

    /**
     * 展示向导页面
     */
    private void showGuidePages() {
        // Replaces the splash image with the launcher background and hides skip; any later finish
        // messages are ignored because launchHandled is already set.
        splashImage.setImageResource(R.drawable.img_launcher_bg);
        skipButton.setVisibility(View.GONE);
        GuideView guideView = new GuideView(this);
        guideView.setContainerVisibility(View.VISIBLE);
    }

    /**
     * Each page is one ImageView inflated for its position; isViewFromObject holds because
     * instantiateItem returns the view itself as the page key.
     */
    private static class GuidePagerAdapter extends PagerAdapter {
        private int[] pageImages;

        public GuidePagerAdapter(int[] pageImages) {
            this.pageImages = pageImages;
        }

        @Override
        public int getCount() {
            return pageImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.cell_illustrate_what_is_new, container, false);
            imageView.setImageResource(pageImages[position]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Binds the guide pager, indicator and done button from the activity layout; the done button
     * appears on the last page and leads to goToMain.
     */
    private class GuideView {
        private ViewGroup container;
        private ViewPager viewPager;
        private CircleIndicatorView indicatorView;
        private ImageButton doneBtn;
        /**
         * Pages show in array order, here image 01, then 03, then 02.
         */
        private int[] guideImages = new int[]{R.drawable.img_guide_01, R.drawable.img_guide_03, R.drawable.img_guide_02};

        GuideView(Activity activity) {
            container = (ViewGroup) activity.findViewById(R.id.aspWhatIsNewLayout);
            viewPager = (ViewPager) activity.findViewById(R.id.liwinViewPager);
            indicatorView = (CircleIndicatorView) activity.findViewById(R.id.liwinIndicatorView);
            doneBtn = (ImageButton) activity.findViewById(R.id.liwinDoneBtn);
            doneBtn.setVisibility(View.GONE);
            GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(guideImages);
            viewPager.setAdapter(pagerAdapter);
            indicatorView.setViewPager(viewPager);
            // With a single page no page change would ever reveal the done button, so it is shown
            // at once and the indicator is hidden.
            if (pagerAdapter.getCount() == 1) {
                indicatorView.setVisibility(View.GONE);
                doneBtn.setVisibility(View.VISIBLE);
            } else {
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // On the last page, position 2 of three, the indicator gives way to the
                        // done button, and swiping back reverses this.
                        if (position == guideImages.length - 1) {
                            doneBtn.setVisibility(View.VISIBLE);
                            indicatorView.setVisibility(View.GONE);
                        } else {
                            doneBtn.setVisibility(View.GONE);
                            indicatorView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
            doneBtn.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    goToMain();
                }
            });
        }

        public void setContainerVisibility(int visibility) {
            container.setVisibility(visibility);
        }
    }

    /**
     * 请求应用分享内容的文案和Url
     */
    private void requestAppShareInfo() {
        // The result is stored only on success, under appShareText and appShareUrl in the
        // AppShareInfo preferences, and no loading UI is shown while the splash closes.
        RequestManager request = new RequestManager(this, this);
        Map<String, String> params = null;
        request.request(1, Urls.AppShareInfo, params, ShareAppInfo.class, new RequestCallback<ShareAppInfo>(this) {
            @Override
            public void onSuccess(ShareAppInfo info) {
                super.onSuccess(info);
                getSharedPreferences("AppShareInfo", Context.MODE_PRIVATE).edit().putString("appShareText", info.getText()).putString("appShareUrl", info.getUrl()).apply();
            }
        }.setShowLoading(false));
    }

    /**
     * 判断当前版本是否首次启动
     **/
    private boolean isFirstLaunch() {
        SharedPreferences configPrefs = getSharedPreferences("SettingGuide", MODE_PRIVATE);
        boolean firstLogin = configPrefs.getBoolean("firstLoginFlag", true);
        // Matches goToMain: above "4.11.0" in string order it reads the per-version key, otherwise
        // firstLoginFlag, and both default to true until written.
        return AppSettings.getInstance().getVersion().compareTo("4.11.0") > 0 ?
                configPrefs.getBoolean(firstLaunchKey + AppSettings.getInstance().getVersion(), true) : firstLogin;
    }

    /**
     * 使用广点通SDK展现开屏广告
     */
    private class SplashAdHelper implements SplashADListener {
        private static final String AD_APP_ID = "YOUR_AD_APP_ID"; // 广告appid
        private static final String AD_POS_ID = "YOUR_AD_POS_ID"; // 广告id
        /**
         * Timeout in milliseconds passed to SplashAD.
         */
        private static final int AD_TIMEOUT_MS = 3000; // 广告超时ms

        private SplashAD gdtSplashAd;
        private boolean adClicked;

        private void loadAd(Activity activity, ViewGroup container) {
            // The SplashAD is built with this helper as its listener; its outcome arrives through
            // the callbacks below.
            gdtSplashAd = new SplashAD(activity, container, new View(activity), AD_APP_ID, AD_POS_ID, this, AD_TIMEOUT_MS);
        }

        @Override
        public void onADPresent() {
            // A presented ad starts the shared skip countdown with type "1", which records no skip
            // analytics.
            showSkipButton("1");
        }

        @Override
        public void onADClicked() {
            // Only records the click; onPause then stops the countdown and onResume goes to the
            // main screen.
            adClicked = true;
        }

        @Override
        public void onADTick(long leftTime) {

        }

        @Override
        public void onADDismissed() {

        }

        @Override
        public void onNoAD(int errorCode) {
            // Without an ad the wait drops to two seconds, ticking 2 and 1 before finishing, and
            // syncUserInfo starts that countdown.
            countdown = 2;
            syncUserInfo();
        }

        public boolean isAdClicked() {
            return adClicked;
        }
    }
}
