/*
 * Shows a dialog-style task window, sized to a fixed design aspect ratio, holding four fragment
 * tabs: sign-in, daily, newbie and achievement. onCreate scales the root to 90 percent of the
 * limiting screen side, derives the tab strip and content padding from design-pixel constants, and
 * passes the remaining content width to every fragment as window_width. The visible tab buttons
 * are views in tabStrip whose clicks switch tabs for logged-in users or for the newbie tab; other
 * clicks store the tab and open sign-in, and certain result codes then select it. Tab changes swap
 * the strip background and record an analytics event.
 */
package com.BriraRio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v13.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.bookstore.R;
import com.daldaro.app.AppSettings;
import com.BriraRio.widget.ClickListener;
import com.app.fragment.FavoritesHostFragment;
import com.app.fragment.NewbieTaskFragment;
import com.app.fragment.NewbieTaskFragment2;
import com.app.fragment.TaskListFragment;
import android.text.TextUtils;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class TaskActivity extends DialogActivity {
    /**
     * Design canvas in pixels, 1958x1125 on tablets and 1036x1770 on phones; every size below is a
     * design value scaled by the real root size over these.
     */
    private final float designWidth = AppSettings.getInstance().isTablet() ? 1958.0f : 1036.0f;
    private final float designHeight = AppSettings.getInstance().isTablet() ? 1125.0f : 1770.0f;
    private FragmentTabHost tabHost;
    private FrameLayout contentLayout;
    private ConstraintLayout rootLayout;
    private LinearLayout tabStrip;
    /**
     * Tab picked by a guest before signing in, selected in onActivityResult after a matching
     * result.
     */
    private String pendingTab;
    private final Context activityContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.kongyu.project.ApkEditorLoader.load(this);
        setContentView(R.layout.activity_task);
        com.kongyu.project.ApkEditorLoader.load(this);
        setStatusBarEnabled(false);
        // The dialog window is set to the full screen size before the root is scaled inside it.
        applyScreenSize();
        rootLayout = (ConstraintLayout) findViewById(R.id.atBgLayout);
        tabStrip = (LinearLayout) findViewById(R.id.realtabs);
        contentLayout = (FrameLayout) findViewById(R.id.realcontent);
        setupNaviButton(R.id.naviBtn);
        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        // The larger design-to-screen ratio marks the limiting side; for example on a 1080x1920
        // phone 1036/1080 ≈ 0.959 beats 1770/1920 ≈ 0.922, so width = 972 and height = (int)(972 /
        // 1036 * 1770) = 1660.
        if (designWidth / AppSettings.getInstance().getScreenWidth() >= designHeight / AppSettings.getInstance().getScreenHeight()) {
            rootParams.width = (int) (AppSettings.getInstance().getScreenWidth() * 0.9f);
            rootParams.height = (int) (rootParams.width / designWidth * designHeight);
        } else {
            rootParams.height = (int) (AppSettings.getInstance().getScreenHeight() * 0.9f);
            rootParams.width = (int) (rootParams.height / designHeight * designWidth);
        }
        // tabs
        if (AppSettings.getInstance().isTablet()) {
            // Tablets stack the tabs vertically, so the strip gets a width of 136 design px and
            // top and bottom padding of 140 design px.
            tabStrip.getLayoutParams().width = (int) (rootLayout.getLayoutParams().width / designWidth * 136f);
            int verticalPadding = (int) (rootLayout.getLayoutParams().height / designHeight * 140f);
            tabStrip.setPadding(0, verticalPadding, 0, verticalPadding);
        } else {
            // Phones lay the tabs out in a horizontal strip 132 design px high.
            tabStrip.getLayoutParams().height = (int) (rootLayout.getLayoutParams().height / designHeight * 132f);
        }
        // contents
        int contentLeftPadding = (int) (rootParams.width / designWidth * (AppSettings.getInstance().isTablet() ? 70f : 140f));
        int contentRightPadding = (int) (rootParams.width / designWidth * 140f);
        int contentTopPadding = (int) (rootParams.width / designWidth * (AppSettings.getInstance().isTablet() ? 70f : 40f));
        int contentBottomPadding = (int) (rootParams.width / designWidth * (AppSettings.getInstance().isTablet() ? 100f : 70f));
        contentLayout.setPadding(contentLeftPadding, contentTopPadding, contentRightPadding, contentBottomPadding);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getFragmentManager(), R.id.realcontent);
        Bundle args = new Bundle();
        // window_width is the width left for fragment content: root width minus both side
        // paddings, and on tablets also minus the side tab strip.
        if (AppSettings.getInstance().isTablet()) {
            args.putInt("window_width", rootLayout.getLayoutParams().width - tabStrip.getLayoutParams().width - contentLeftPadding - contentRightPadding);
        } else {
            args.putInt("window_width", rootLayout.getLayoutParams().width - contentLeftPadding - contentRightPadding);
        }
        // Each tab gets an empty weighted indicator in the host plus a separate tagged view in
        // tabStrip from addTabIndicator; the tags must match the tab specs for setCurrentTabByTag
        // to work.
        tabHost.addTab(tabHost.newTabSpec("签到").setIndicator(createTabIndicator()), FavoritesHostFragment.class, args);
        addTabIndicator("签到");
        tabHost.addTab(tabHost.newTabSpec("每日").setIndicator(createTabIndicator()), TaskListFragment.class, args);
        addTabIndicator("每日");
        tabHost.addTab(tabHost.newTabSpec("新手").setIndicator(createTabIndicator()), NewbieTaskFragment2.class, args);
        addTabIndicator("新手");
        tabHost.addTab(tabHost.newTabSpec("成就").setIndicator(createTabIndicator()), NewbieTaskFragment.class, args);
        addTabIndicator("成就");
        // Guests and signed-out users open on the newbie tab, the one they can select without
        // signing in.
        if (getCurrentUser() == null || AppUtils.isGuestUser(this, getCurrentUser())) { // not login, start with newbie tab
            tabHost.setCurrentTabByTag("新手");
            // The background is set here directly because the change listener is registered only
            // afterwards and does not see this switch.
            tabStrip.setBackgroundResource(R.drawable.bg_task_tab_newbie);
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Map<String, String> product = new HashMap<>(1);
                product.put("点击Tab的名", tabId);
                AnalyticsUtils.trackEvent(activityContext, getPageName(), "任务页Tab点击量", product);
                // Each tab tag maps to its strip background, and an unknown tag leaves the
                // background as it is.
                switch (tabId) {
                    case "成就":
                        tabStrip.setBackgroundResource(R.drawable.bg_task_tab_achievement);
                        break;
                    case "每日":
                        tabStrip.setBackgroundResource(R.drawable.bg_task_tab_daily);
                        break;
                    case "新手":
                        tabStrip.setBackgroundResource(R.drawable.bg_task_tab_newbie);
                        break;
                    case "签到":
                        tabStrip.setBackgroundResource(R.drawable.bg_task_tab_sign);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 16 matches the sign-in launch in tabClickListener; result codes 4097,
            // 4099 and 4100 select the pending tab, and any other result keeps the current one.
            case 16: // 登录页返回
                switch (resultCode) {
                    case 4097:
                    case 4099:
                    case 4100:
                        getCurrentUser();
                        if (!TextUtils.isEmpty(pendingTab)) {
                            tabHost.setCurrentTabByTag(pendingTab);
                        }
                        break;
                }
                break;
        }
    }

    private ClickListener tabClickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            String tab = (String) v.getTag();
            // The condition groups as (logged-in non-guest user) OR newbie tab, so the newbie tab
            // opens for everyone.
            if (getCurrentUser() != null && !AppUtils.isGuestUser(activityContext, getCurrentUser()) || tab.equals("新手")) {
                tabHost.setCurrentTabByTag(tab);
            } else {
                // The tab is remembered before sign-in so that the result handler can select it.
                pendingTab = tab;
                Intent signIn = new Intent(activityContext, SignInActivity.class);
                signIn.putExtra("open_from", "任务页面");
                startActivityForResult(signIn, 16);
            }
        }
    };

    private void addTabIndicator(String tag) {
        View tab = createTabIndicator();
        tab.setTag(tag);
        tab.setOnClickListener(tabClickListener);
        tabStrip.addView(tab);
    }

    private View createTabIndicator() {
        FrameLayout v = new FrameLayout(activityContext);
        LinearLayout.LayoutParams lp;
        // Weight 1 along the strip's axis gives every tab an equal share: of the height on
        // tablets, where the strip is vertical, and of the width on phones.
        if (AppSettings.getInstance().isTablet()) {
            lp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        } else {
            lp = new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        lp.weight = 1f;
        v.setLayoutParams(lp);
        return v;
    }

    private void setupNaviButton(int id) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void applyScreenSize() {
        setWindowHeight(AppSettings.getInstance().getScreenHeight());
        setWindowWidth(AppSettings.getInstance().getScreenWidth());
    }

    @Override
    protected String getPageName() { // 当前Activity名称
        return "任务列表页";
    }
}
