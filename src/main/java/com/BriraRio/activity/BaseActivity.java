package com.BriraRio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.constants.AppConstants;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.BriraRio.widget.DialogHelper;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.daldaro.app.AppSettings;
import com.solvolix.net.BookApi;
import com.solvolix.net.RequestManager;
import com.solvolix.net.UpdateService;

import java.io.File;

/**
 * 所有页面的基类：默认布局带标题栏（返回按钮和页面标题），窗口样式和页面统计。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    private boolean statusBarEnabled = true;
    private boolean baseStyleEnabled = true;
    private boolean featureEnabled = true;
    private boolean swipeBackEnabled = true;
    private boolean useDefaultLayout = true;
    private boolean titleVisible = true;
    private boolean backVisible = true;
    private View titleBar;
    private View backButton;
    private TextView titleView;
    private RequestManager requestManager;
    private BookApi api;

    /** UpdateService 的更新提示：询问是否下载新版本（强制更新不能拒绝），下载好的安装包交给系统安装 */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UiHelper.dismissLoading();
            if (AppConstants.updateInstallAction.equals(intent.getAction())) {
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(
                        new File(intent.getStringExtra(AppConstants.pathKey))), "application/vnd.android.package-archive"));
                return;
            }
            boolean force = intent.getBooleanExtra(AppConstants.forceKey, false);
            DialogHelper.DialogBuilder.with(BaseActivity.this)
                    .setTitle("发现新版本 " + intent.getStringExtra(AppConstants.latestVersionKey))
                    .setMessage(intent.getStringExtra(AppConstants.descriptionKey))
                    .setConfirmText("立即更新").setCancelText(force ? null : "以后再说")
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startService(new Intent(getApplicationContext(), UpdateService.class)
                                    .putExtra(UpdateService.EXTRA_ACTION, UpdateService.ACTION_START_DOWNLOAD));
                        }
                    }).show().setCancelable(!force);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (baseStyleEnabled && statusBarEnabled && Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!useDefaultLayout) {
            super.setContentView(layoutResID);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setText("<");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = new TextView(this);
        title.setText(getPageTitle());
        title.setGravity(Gravity.CENTER);
        bar.addView(back, AppUtils.dpToPx(48, this), ViewGroup.LayoutParams.WRAP_CONTENT);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(LayoutInflater.from(this).inflate(layoutResID, root, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        titleBar = bar;
        backButton = back;
        titleView = title;
        super.setContentView(root);
        bar.setVisibility(titleVisible && getPageTitle() != null ? View.VISIBLE : View.GONE);
        setBackVisible(backVisible);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiHelper.setCurrentActivity(this); // the screen in front, on which BookDownloadHelper asks its questions
        IntentFilter updateFilter = new IntentFilter(AppConstants.updateDownloadAction);
        updateFilter.addAction(AppConstants.updateInstallAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, updateFilter);
        if (featureEnabled) {
            AnalyticsUtils.pageStart(this, getScreenName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        if (featureEnabled) {
            AnalyticsUtils.pageEnd(this, getScreenName());
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
            setTitleVisible(titleVisible);
        }
    }

    /** 页面标题，为null时不显示标题栏 */
    protected String getPageTitle() {
        return null;
    }

    protected String getPageName() {
        return getClass().getSimpleName();
    }

    protected String getScreenName() {
        return getPageName();
    }

    public void setStatusBarEnabled(boolean enabled) {
        statusBarEnabled = enabled;
        if (!enabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setBaseStyleEnabled(boolean enabled) {
        baseStyleEnabled = enabled;
        setStatusBarEnabled(enabled && statusBarEnabled);
    }

    /** 页面统计 */
    public void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    public void setUseDefaultLayout(boolean use) {
        useDefaultLayout = use;
    }

    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
        if (titleBar != null) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleBarVisible(boolean visible) {
        setTitleVisible(visible);
    }

    public void setNoTitle(boolean noTitle) {
        setTitleVisible(!noTitle);
    }

    public void setBackVisible(boolean visible) {
        backVisible = visible;
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setPortraitLocked(boolean locked) {
        setPortraitOrientation(locked && !AppSettings.getInstance().isTablet());
    }

    public void setPortraitOrientation(boolean portrait) {
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** 当前用户，未登录时为游客 */
    public User getCurrentUser() {
        return new UserDbManager(this).getCurrentUser();
    }

    public User getLoginUser() {
        return getCurrentUser();
    }

    protected User loadUser() {
        return getCurrentUser();
    }

    public RequestManager getRequestManager() {
        if (requestManager == null) {
            requestManager = new RequestManager(this, this);
        }
        return requestManager;
    }

    public BookApi getApi() {
        if (api == null) {
            api = new BookApi(this, this);
        }
        return api;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestManager != null) {
            requestManager.cancelAll();
        }
        if (api != null) {
            api.cancelAll();
        }
    }
}
