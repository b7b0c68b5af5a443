/*
 * Adds the learning module's title bar to the app-wide base activity. Calling setContentView runs
 * a fixed sequence: the default layout is turned off, the given layout is inflated, the
 * XtActionBar with id xtactionbar is looked up, the subclass's onActionBarReady runs, a non-null
 * getSubtitle() becomes the bar title, and finally initViews runs. Every activity result is also
 * passed on to the share API.
 */
package com.BriraRio.xuetang.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.BriraRio.R;
import com.book.utils.ShareHelper;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 学堂基本的Activity,包含标题栏.
 */
public abstract class BaseActivity extends com.BriraRio.activity.BaseActivity {

    private XtActionBar actionBar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the superclass handling, so the share API sees every result this activity
        // receives.
        ShareHelper.getShareApi(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setContentView(int layoutResID) {
        setUseDefaultLayout(false);
        super.setContentView(layoutResID);
        setFeatureEnabled(false);
        initActionBar();
        initViews();
    }

    private void initActionBar() {
        actionBar = (XtActionBar) findViewById(R.id.xtactionbar);
        onActionBarReady();
        // The title is set only when the layout contains the bar and a subclass returns a
        // subtitle; the default here returns null.
        if (actionBar != null && getSubtitle() != null) {
            actionBar.setTitle(getSubtitle());
        }
    }

    protected String getSubtitle() {
        return null;
    }

    public void setActionBarVisible(boolean visible) {
        if (actionBar != null) {
            actionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** 收起软键盘 */
    public void hideInput(View view) {
        if (getWindow().peekDecorView() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 实现返回默认toolbar的方法
     */

    public XtActionBar getXtActionBar() {
        return actionBar;
    }

    protected abstract void onActionBarReady();

    protected abstract void initViews();
}
