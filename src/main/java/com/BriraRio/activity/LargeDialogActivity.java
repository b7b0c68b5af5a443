package com.BriraRio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.BriraRio.data.User;
import com.book.utils.AppUtils;
import com.daldaro.app.AppSettings;

/**
 * 账户类页面的基类：手机上全屏显示，大屏（平板）上以居中的大对话框显示。
 * 页面布局自带标题栏（btn_back_login / tv_page_title），不使用默认标题栏。
 */
public abstract class LargeDialogActivity extends BaseActivity {
    protected Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseDefaultLayout(false);
        super.onCreate(savedInstanceState);
        setTabletLayout(AppUtils.isLargeScreen(this));
    }

    /** true：以居中的对话框显示；false：铺满屏幕 */
    public void setTabletLayout(boolean dialog) {
        int size = dialog ? (int) (AppSettings.getInstance().getScreenHeight() * 0.9f) : ViewGroup.LayoutParams.MATCH_PARENT;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = size;
        lp.height = size;
        getWindow().setAttributes(lp);
    }

    public void hideInput(View v) {
        View target = v != null ? v : getWindow().peekDecorView();
        if (target != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /** 页面内容的宽度：大屏时为对话框宽度，否则为屏幕宽度 */
    protected int getWindowWidth() {
        int width = getWindow().getAttributes().width;
        return width > 0 ? width : AppSettings.getInstance().getScreenWidth();
    }

    public void setNavigationEnabled(boolean enabled) {
        setTitleBarVisible(enabled);
    }

    /** 统计用的页面名 */
    protected String getPageTag() {
        return getPageName();
    }

    @Override
    protected String getScreenName() {
        return getPageTag();
    }

    protected User loadCurrentUser() {
        return getCurrentUser();
    }
}
