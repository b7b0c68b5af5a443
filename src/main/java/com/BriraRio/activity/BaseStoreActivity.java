package com.BriraRio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.book.utils.AnalyticsUtils;

/**
 * 书城二级页面（详情、列表、搜索结果等）的基类：标题栏设置与页面统计名称。
 */
public abstract class BaseStoreActivity extends BaseActivity {
    protected Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 统计名为 null 的页面自己记录页面开始/结束
        setFeatureEnabled(getTrackingName() != null);
    }

    /** 统计用的页面名称，默认为页面名 */
    protected String getTrackingName() {
        return getPageName();
    }

    @Override
    protected String getScreenName() {
        return getTrackingName();
    }

    protected void trackPageStart() {
        AnalyticsUtils.pageStart(this, getPageName());
    }

    protected void trackPageEnd(String pageName) {
        AnalyticsUtils.pageEnd(this, pageName);
    }

    /** 标题栏文字；为 null 时用页面标题 */
    protected String getTitleText() {
        return null;
    }

    @Override
    protected String getPageTitle() {
        String text = getTitleText();
        return text != null ? text : super.getPageTitle();
    }

    /** 标题后附加排序方式 */
    protected void appendSortToTitle(String title) {
        setTitle(title);
    }

    /** 排序或分类切换后记一次页面事件 */
    protected void onPageChanged() {
        AnalyticsUtils.trackEvent(this, getPageName(), String.valueOf(getTitle()));
    }

    /** 不要窗口自带标题（须在 setContentView 之前调用） */
    public void setWindowFeature(boolean noTitle) {
        if (noTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    public void setupTitleBar(boolean visible) {
        setTitleVisible(visible);
    }

    public void setupStoreView(boolean showTitle) {
        setTitleVisible(showTitle);
    }

    public void enableBackButton(boolean enabled) {
        setBackVisible(enabled);
    }

    public void setTranslucentStatus(boolean translucent) {
        setStatusBarEnabled(translucent);
    }

    /** 横向滑动的子视图按下时不让父视图拦截触摸 */
    public void disallowInterceptTouchEvent(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                            && event.getAction() != MotionEvent.ACTION_CANCEL);
                }
                return false;
            }
        });
    }
}
