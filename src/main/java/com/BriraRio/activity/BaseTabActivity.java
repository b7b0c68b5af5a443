package com.BriraRio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.constants.AppConstants;
import com.BriraRio.data.User;
import com.book.utils.ConfigPrefs;

/**
 * 顶级页面（书城、书架、发现、学堂、我的）的基类：底部标签栏负责在这几个页面之间切换，
 * 标签上的红点，以及连按两次返回键退出时关闭页面。
 */
public abstract class BaseTabActivity extends BaseActivity {
    private static final int[] TAB_BUTTONS = {R.id.btn_store, R.id.btn_shelf, R.id.btn_discovery,
            R.id.btn_xuetang, R.id.btn_me};
    private static final String[] TAB_ACTIVITIES = {"com.BriraRio.activity.BookStoreMainActivity",
            "com.BriraRio.activity.BookShelfAndCloudActivity", "com.BriraRio.activity.DiscoveryActivity",
            "com.BriraRio.activity.XuetangRoleActivity", "com.BriraRio.activity.UserCentreActivity"};

    protected Context context = this;
    protected Activity activity = this;
    private View tabBar;
    private boolean tabBarReady;

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter(AppConstants.finishAction));
    }

    /** 页面内容放进带标签栏的框架 */
    @Override
    public void setContentView(int layoutResID) {
        View frame = getLayoutInflater().inflate(R.layout.activity_base_tab, null);
        ViewGroup content = (ViewGroup) frame.findViewById(R.id.tab_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        ((TextView) frame.findViewById(R.id.tab_title)).setText(getPageTitle());
        tabBar = frame.findViewById(R.id.tab_bar);
        super.setContentView(frame);
        tabBarReady = false;
        initTabBar();
    }

    public void initTabBar() {
        if (tabBarReady) {
            return;
        }
        tabBarReady = true;
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            View button = findViewById(TAB_BUTTONS[i]);
            if (button == null) {
                continue;
            }
            final int index = i;
            button.setSelected(TAB_ACTIVITIES[i].equals(getClass().getName()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTab(index);
                }
            });
        }
        refreshTabItems();
    }

    private void openTab(int index) {
        if (TAB_ACTIVITIES[index].equals(getClass().getName())) {
            return;
        }
        hideInput(getWindow().peekDecorView());
        Intent intent = new Intent().setClassName(this, TAB_ACTIVITIES[index]);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshTopBar(true);
    }

    /** 窗口全屏（不显示状态栏） */
    public void setupWindow(boolean fullScreen) {
        setFullScreen(fullScreen);
    }

    /** 沉浸式状态栏 */
    public void setImmersiveMode(boolean immersive) {
        if (immersive) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** 标题栏右侧按钮；取用时显示标题栏 */
    public ImageButton getTitleRightButton() {
        View titleBar = findViewById(R.id.tab_title_bar);
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
        return (ImageButton) findViewById(R.id.tab_title_right);
    }

    /** 显示或隐藏标签栏，并刷新选中状态和红点 */
    public void refreshTopBar(boolean visible) {
        if (tabBar != null) {
            tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            View button = findViewById(TAB_BUTTONS[i]);
            if (button != null) {
                button.setSelected(TAB_ACTIVITIES[i].equals(getClass().getName()));
            }
        }
        refreshTabItems();
    }

    public void refreshTabs() {
        refreshTabItems();
    }

    /** 按服务端红点标记刷新各标签上的红点 */
    public void refreshTabItems() {
        Context c = getApplicationContext();
        boolean store = ConfigPrefs.getBooleanFlag(c, "red_point_recommend")
                || ConfigPrefs.getBooleanFlag(c, "red_point_free")
                || ConfigPrefs.getBooleanFlag(c, "red_point_hot")
                || ConfigPrefs.getBooleanFlag(c, "red_point_content");
        boolean me = ConfigPrefs.getBooleanFlag(c, "red_point")
                || ConfigPrefs.getBooleanFlag(c, "red_point_feedback")
                || ConfigPrefs.getBooleanFlag(c, "red_point_aboutus")
                || ConfigPrefs.getBooleanFlag(c, "red_point_cashcoupon")
                || ConfigPrefs.getBooleanFlag(c, "red_point_coupons")
                || ConfigPrefs.getBooleanFlag(c, "red_point_recharge");
        User user = getCurrentUser();
        if (user != null) {
            me = me || ConfigPrefs.getBooleanFlag(c, "red_point_sign" + user.getUserId());
        }
        showPoint(R.id.tab_store_point, store);
        showPoint(R.id.tab_discovery_point, ConfigPrefs.getBooleanFlag(c, "red_point_discovery"));
        showPoint(R.id.tab_me_point, me);
    }

    private void showPoint(int id, boolean show) {
        View point = findViewById(id);
        if (point != null) {
            point.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** 页面滑动时收起软键盘 */
    public void onTabScrollChanged() {
        hideInput(getWindow().peekDecorView());
    }

    /** 登录等页面返回后刷新标签红点 */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        refreshTabItems();
    }

    public void hideInput(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
