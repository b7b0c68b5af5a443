/*
 * Runs the student home screen as a tab host with three tabs (home, class and me), each backed by
 * a fragment. Each tab's title string is both its tab tag and the action bar title.
 * setupTabListener runs from onCreate and relies on tabHost already having been set by
 * onActionBarReady. initViews then builds the tabs and attaches a badge to the class tab.
 * refreshMessageCount asks RequestManager for the new-moment count and stores it through
 * CommonUtils; updateBadge reads the stored count back to drive the badge and the class fragment.
 * Tab changes, resume, refresh and finish callbacks all either re-run updateBadge or hide the
 * badge.
 */
package com.BriraRio.xuetang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.app.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.fragment.StudentClassFragment;
import com.BriraRio.xuetang.fragment.StudentMeFragment;
import com.BriraRio.xuetang.fragment.XuetangHomeFragment;
import com.BriraRio.xuetang.fragment.Refreshable;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.FinishCallback;
import com.BriraRio.xuetang.constants.RefreshCallback;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.MomentNewsNum;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.BadgeView;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.amap.api.location.AMapLocationClient;
import com.kongyu.project.ApkEditorLoader;

import java.util.HashMap;
import java.util.Map;

public class StudentMainActivity extends AbsSplitActivity implements Refreshable, RefreshCallback, FinishCallback {
    private XtActionBar actionBar;
    private FragmentTabHost tabHost;
    /**
     * Badge drawn over the class tab indicator; it stays invisible whenever updateBadge finds no
     * class or no count.
     */
    private BadgeView badgeView;
    /**
     * Logged-in student, reloaded by every updateBadge call; refreshMessageCount sends no request
     * while it is null.
     */
    private StudentInfo studentInfo;
    /**
     * Looked up by tag after each tab change, so it is null until the first tab switch.
     */
    private StudentClassFragment classFragment;
    private RelativeLayout badgeLayout;

    private RequestManager presenter;

    private ImageButton messageButton;
    private XtUserDataControl userDataControl;
    
    private AMapLocationClient locationClient = null;

    /**
     * Each title is both a tab tag and the text put on the action bar when that tab is selected.
     */
    private String titleXuetang = "学堂";
    private String titleClass = "班级";
    private String titleGrowth = "成长";
    private String titleMe = "我的";

    private Context context = this;

    /**
     * setupTabListener dereferences tabHost, so it depends on onActionBarReady having run during
     * the setup above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setContentView(R.layout.xt_activity_student_main);
        ApkEditorLoader.load(this);
        setupTabListener();
    }

    @Override
    protected void onActionBarReady() {
        actionBar = getXtActionBar();
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    }

    /**
     * Tabs are added in the order home, class, me, so the class tab is index 1 and home is index
     * 0; setupMyTabClick and refresh depend on those indexes.
     */
    @Override
    protected void initViews() {

        presenter = new RequestManager(this,this);

        if (actionBar != null) {
            actionBar.setTitle(titleXuetang);
        }

        setupActionBar();
        // The badge starts hidden and only becomes visible once updateBadge finds a positive
        // stored count.
        badgeView = new BadgeView(context);
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setBadgeMargin(0, 10, 10, 0);


        tabHost.setup(this, getFragmentManager(), R.id.realcontent);

        // Inflated with attachToRoot false because addTab attaches the indicator to the tab widget
        // itself.
        RelativeLayout itemIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.xt_maintab_indicator,
                tabHost.getTabWidget(),
                false);
        ((ImageView) itemIndicator.findViewById(R.id.iv_tab)).setImageResource(R.drawable.xt_tab_xuetang_selector);
        tabHost.addTab(tabHost.newTabSpec(titleXuetang).setIndicator(itemIndicator),
                XuetangHomeFragment.class,
                null);


        RelativeLayout itemIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.xt_maintab_indicator,
                tabHost.getTabWidget(),
                false);
        ((ImageView) itemIndicator2.findViewById(R.id.iv_tab)).setImageResource(R.drawable.xt_tab_class_selector);
        // The badge targets this container inside the class indicator, so the count appears on the
        // class tab only.
        badgeLayout = (RelativeLayout) itemIndicator2.findViewById(R.id.rl_badgeView);

        tabHost.addTab(tabHost.newTabSpec(titleClass).setIndicator(itemIndicator2),
                StudentClassFragment.class,
                null);
        badgeView.setTargetView(badgeLayout);

        RelativeLayout itemIndicator4 = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.xt_maintab_indicator,
                tabHost.getTabWidget(),
                false);
        ((ImageView) itemIndicator4.findViewById(R.id.iv_tab)).setImageResource(R.drawable.xt_tab_me_selector);
        tabHost.addTab(tabHost.newTabSpec(titleMe).setIndicator(itemIndicator4),
                StudentMeFragment.class,
                null);
        // Shows the stored count at once, then requests a fresh one from the server.
        refreshMessageCount();
    }

    /**
     * 设置Actionbar的状态
     */
    public void setupActionBar() {


        // Runs again after every tab change, so the close button, the message button listener and
        // the news bubble are all reinstalled each time. The bubble shows the stored student's
        // news value, converted by CommonUtils.toIntOrZero.
        if (actionBar != null) {
            actionBar.setVisibility(View.VISIBLE);
            actionBar.getTitleView().setBackgroundResource(ActionBarStyles.titleBackgroundDrawable);
            actionBar.setLeftButton(0, ActionBarStyles.closeText);
            actionBar.setOnLeftButtonClickListener(new XtActionBar.LeftClickListener() {
                @Override
                public void onLeftClick(View v) {
                    Map<String, String> eventParam = new HashMap<>();
                    // The source page sent to analytics is the current tab tag, which is that
                    // tab's title.
                    eventParam.put("来源页", tabHost.getCurrentTabTag());
                    AnalyticsUtils.trackEvent(StudentMainActivity.this, "学堂模块首页", "【×】点击", eventParam);
                }
            });
            messageButton = actionBar.setRightImageButton(R.drawable.xt_img_message, false);
            if (messageButton != null) {

                messageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AppUtils.onUserClick(v.getContext());
                        Intent intent = new Intent(StudentMainActivity.this, StudentMessageListActivity.class);
                        startActivity(intent);
                    }
                });
            }
            StudentInfo loginStudent = new XtUserDataControl(this).getLoginStudent();

            if (loginStudent != null) {
                actionBar.setRightBubble(CommonUtils.toIntOrZero(loginStudent.getNews()));
            }
        }
    }

    /**
     * updateBadge runs first, both to render the stored count and to reload studentInfo before the
     * null check. On result code 0 the new count is saved and rendered again; any other code
     * leaves the stored count unchanged.
     */
    private void refreshMessageCount() {
        updateBadge();
        if (studentInfo == null) {
            return;
        }

        // newsNum is passed to the request and read in the callback, where it holds the server's
        // count.
        final MomentNewsNum newsNum = new MomentNewsNum();
        presenter.requestMomentNewsNum(studentInfo.getStudent_id(), UserRole.STUDENT.getValue(), CommonUtils.getMomentNewsTimestamp(context, UserRole.STUDENT), newsNum, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int code, String message) {
                if (code == 0) {
                    CommonUtils.saveMomentNewsNum(StudentMainActivity.this, UserRole.STUDENT, newsNum.getNum());
                    updateBadge();
                }
            }
        });

    }

    /**
     * The badge is hidden when no student is logged in or the class id is below 1. Otherwise a
     * count of 0 hides it, 42 shows "42" and 150 shows "99+". The class fragment always gets the
     * raw count, 150 in that last case.
     */
    private void updateBadge() {
        userDataControl = new XtUserDataControl(getApplicationContext());
        studentInfo = userDataControl.getLoginStudent();
        if (studentInfo == null || studentInfo.getClass_id() < 1) {
            badgeView.setVisibility(View.INVISIBLE);
        } else {
            int muCount = CommonUtils.getMomentNewsNum(this, UserRole.STUDENT);
            if (muCount < 1) {
                badgeView.setVisibility(View.INVISIBLE);
            } else if (muCount < 100) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setBadgeCount(muCount);
            } else {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setBadgeCount("99+");
            }

            if(classFragment!=null){
                classFragment.updateBadge(muCount);
            }
        }
    }

    /**
     * The home tab starts without a title; every other tab shows one. The fragment lookup and
     * action bar update are posted to a later message-loop pass, so that they run after the tab
     * switch has been handled.
     */
    private void setupTabListener() {
        setupWithTitle(false);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(final String tabId) {
                AppUtils.onUserClick(StudentMainActivity.this);
                setupMyTabClick();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        classFragment = (StudentClassFragment) getFragmentManager().findFragmentByTag(titleClass);
                        refreshMessageCount();
                        if (actionBar != null) {
                            setupActionBar();
                            actionBar.setTitle(tabId);
                        }
                    }
                });
                // The title stays hidden only while the home tab is selected.
                setupWithTitle(!tabId.equals(titleXuetang));
                if (tabId.equals(titleClass)) {
                    badgeView.setBadgeMargin(0, 10, 10, 0);
                } else {
                    badgeView.setBadgeMargin(0, 10, 10, 0);
                }
            }
        });
    }

    /**
     * Reinstalls the class tab click handler and refreshes the badge before the base resume runs.
     */
    @Override
    protected void onResume() {
        setupMyTabClick();
        updateBadge();
        super.onResume();
    }


    /**
     * On phones the badge is removed from layout 500 ms after pausing; tablets keep it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!AppUtils.isTablet(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    badgeView.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    //点击班级标签时的响应
    private void setupMyTabClick() {
        // Replaces the class tab's own click handling. A class id of -1 opens a dialog offering to
        // join a class, with source extra 0; any other id switches to tab 1.
        tabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUserClick(v.getContext());
                userDataControl = new XtUserDataControl(getApplicationContext());
                studentInfo = userDataControl.getLoginStudent();
                //未加入班级
                if (studentInfo.getClass_id() == -1) {
                    UiHelper.showRetryDialog(StudentMainActivity.this, "还没加入班级，现在加入吗?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(StudentMainActivity.this, StudentJoinClassActivity.class);
                            intent.putExtra("xt_intent_join_class_from_where", 0);
                            startActivity(intent);
                        }
                    });
                } else {
                    tabHost.setCurrentTab(1);
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        updateBadge();
    }

    /**
     * Returns to the home tab, index 0.
     */
    @Override
    public void refresh() {
        tabHost.setCurrentTab(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 8212 is handled, by returning to the home tab; every other code is
        // ignored.
        switch (requestCode) {
            case 8212:
                refresh();
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "学堂模块首页";
    }

    /**
     * Hides the badge and zeroes the class fragment's badge without touching the stored count, so
     * the next updateBadge can show it again.
     */
    @Override
    public void onFinish() {

        badgeView.setVisibility(View.GONE);

        if (classFragment != null) {
            classFragment.updateBadge(0);
        }
    }

}
