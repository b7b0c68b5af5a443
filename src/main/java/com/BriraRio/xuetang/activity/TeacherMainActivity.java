package com.BriraRio.xuetang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.book.R;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.RefreshCallback;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.MomentNewsNum;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.fragment.EverydayFragment;
import com.BriraRio.xuetang.fragment.TeacherClassFragment;
import com.BriraRio.xuetang.fragment.TeacherMeFragment;
import com.BriraRio.xuetang.view.BadgeView;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

import java.util.HashMap;
import java.util.Map;

public class TeacherMainActivity extends AbsSplitActivity implements RefreshCallback {

    private FragmentTabHost tabHost;
    private XtActionBar actionBar;
    private TextView closeTextView;
    private ImageButton msgButton;
    private TextView bubbleTextView;
    private BadgeView badgeView;                    //新消息角标
    private RequestManager presenter;               //网络请求
    private TeacherInfo teacher;                    //教师信息
    private TeacherClassFragment classFragment;
    private String dailyTag = "每天";
    private String classTag = "班级";
    private String meTag = "我的";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setContentView(R.layout.xt_activity_teacher_main);
        ApkEditorLoader.load(this);
    }

    @Override
    protected void onActionBarReady() {
        actionBar = (XtActionBar) findViewById(R.id.xtactionbar);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        closeTextView = (TextView) findViewById(R.id.teachermainCloseTxtView);
        msgButton = (ImageButton) findViewById(R.id.xtteachermainMsgImgBtn);
        bubbleTextView = (TextView) findViewById(R.id.teachermainBubbleTxtView);
    }

    @Override
    protected void initViews() {
        presenter = new RequestManager(this, this);
        teacher = new XtUserDataControl(this).getLoginTeacher();
        //初始化标签页
        tabHost.setup(this, getFragmentManager(), R.id.realcontent);
        //添加每天标签页
        View daily = LayoutInflater.from(this).inflate(R.layout.xt_maintab_teacher_indicator, tabHost.getTabWidget(), false);
        ((TextView) daily).setText(getString(R.string.xt_everyday));
        tabHost.addTab(tabHost.newTabSpec(dailyTag).setIndicator(daily), EverydayFragment.class, null);
        //添加班级标签页
        View cls = LayoutInflater.from(this).inflate(R.layout.xt_maintab_teacher_indicator, tabHost.getTabWidget(), false);
        ((TextView) cls).setText(getString(R.string.xt_class));
        tabHost.addTab(tabHost.newTabSpec(classTag).setIndicator(cls), TeacherClassFragment.class, null);
        //添加我的标签页
        View me = LayoutInflater.from(this).inflate(R.layout.xt_maintab_teacher_indicator, tabHost.getTabWidget(), false);
        ((TextView) me).setText(getString(R.string.xt_me));
        tabHost.addTab(tabHost.newTabSpec(meTag).setIndicator(me), TeacherMeFragment.class, null);

        //新消息角标
        badgeView = new BadgeView(this);
        badgeView.setVisibility(View.INVISIBLE);
        if (AppUtils.isTablet(this)) {
            badgeView.setBadgeMargin(0, 0, 2, 0);
        } else {
            badgeView.setBadgeMargin(0, 5, 10, 0);
        }
        badgeView.setTargetView(cls);

        //头部设置
        if (actionBar != null) {
            if (AppUtils.isTablet(this)) {
                ActionBarStyles.applyTeacherDialog(actionBar);
                actionBar.getTitleView().setTextColor(getResources().getColor(ActionBarStyles.teacherTitleColor));
                actionBar.getLeftView().setVisibility(View.GONE);
                //监听标签页改变
                tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String tabId) {
                        AppUtils.recordClick(TeacherMainActivity.this);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                classFragment = (TeacherClassFragment) getFragmentManager().findFragmentByTag(classTag);
                                refreshUnreadCount();
                            }
                        });
                    }
                });
            } else {
                actionBar.setBackgroundResource(ActionBarStyles.actionBarBackgroundColor);  //设置ActionBar背景
                actionBar.setLeftButton(0, ActionBarStyles.closeText);                      //设置左边关闭文字
                actionBar.setTitle(R.string.xt_everyday);                                   //设置标题
                actionBar.setOnLeftButtonClickListener(new XtActionBar.LeftClickListener() {
                    //设置左边关闭文字监听
                    @Override
                    public void onLeftClick(View backView) {
                        trackCloseClick();
                    }
                });

                //获取原有消息按钮引用
                ImageButton originalBtn = actionBar.setRightImageButton(R.drawable.xt_img_message);
                //判断是否存在
                if (originalBtn != null) {
                    msgButton = originalBtn;
                }

                //监听标签页改变
                tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String tabId) {
                        AppUtils.recordClick(TeacherMainActivity.this);
                        //设置当前标题
                        actionBar.setTitle(tabId);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                classFragment = (TeacherClassFragment) getFragmentManager().findFragmentByTag(classTag);
                                refreshUnreadCount();
                            }
                        });
                    }
                });

                //消息数量
                if (teacher != null) {
                    actionBar.setRightBubble(teacher.getNumNews());
                }
            }
        }

        //关闭主页面
        if (closeTextView != null) {
            closeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.recordClick(view.getContext());
                    trackCloseClick();
                    UiHelper.hideKeyboard(((Activity) view.getContext()).getWindow().peekDecorView());
                    finish();
                }
            });
        }

        //进入信息
        if (msgButton != null) {
            msgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.recordClick(view.getContext());
                    startActivity(new Intent(TeacherMainActivity.this, TeacherMessageListActivity.class));
                }
            });
        }

        //消息气泡
        if (bubbleTextView != null) {
            TeacherInfo teacherInfo = new XtUserDataControl(this).getLoginTeacher();
            if (teacherInfo != null) {
                int numNews = teacherInfo.getNumNews();
                bubbleTextView.setVisibility(numNews > 0 ? View.VISIBLE : View.GONE);
                bubbleTextView.setText(numNews > 99 ? "···" : numNews + "");
            }
        }

        //split
        setSplitListener(new SplitLayoutListener() {
            @Override
            public void onSplitEnabled() {
                actionBar.getLeftView().setVisibility(View.VISIBLE);
                actionBar.getLeftView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }

            @Override
            public void onSplitDisabled() {
                actionBar.getLeftView().setVisibility(View.GONE);
            }
        });

        //刷新未读数目
        refreshUnreadCount();
    }

    //刷新未读数目
    private void refreshUnreadCount() {
        updateBadge();
        if (teacher == null) {
            return;
        }
        final MomentNewsNum newsNum = new MomentNewsNum();
        presenter.requestMomentNewsNum(Integer.valueOf(teacher.getTeacher_id()), UserRole.TEACHER.getValue(),
                CommonUtils.getMomentNewsTimestamp(this, UserRole.TEACHER), newsNum, new BaseRequest.ResultCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        if (code == 0) {
                            CommonUtils.saveMomentNewsNum(TeacherMainActivity.this, UserRole.TEACHER, newsNum.getNum());
                            updateBadge();
                        }
                    }
                });
    }

    //更新控件
    private void updateBadge() {
        int count = CommonUtils.getMomentNewsNum(this, UserRole.TEACHER);
        if (count < 1) {
            badgeView.setVisibility(View.INVISIBLE);
        } else if (count < 100) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(count);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount("99+");
        }
        if (classFragment != null) {
            classFragment.updateBadgeCount(count);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBadge();
    }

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

    //返回时判断
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (AppUtils.isTablet(this) && getFragmentManager().getBackStackEntryCount() < 1) {
            actionBar.getLeftView().setVisibility(View.GONE);
        }
    }

    //统计点击关闭
    private void trackCloseClick() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("来源页", tabHost.getCurrentTabTag());
        AnalyticsUtils.trackEvent(TeacherMainActivity.this, "教师端每天模块首页", "【关闭】点击", map);
    }

    @Override
    public void onRefresh() {
        updateBadge();
    }

    @Override
    protected String getPageName() {
        return "教师端每天模块首页";
    }
}
