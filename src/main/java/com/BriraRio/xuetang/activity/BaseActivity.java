package com.BriraRio.xuetang.activity;

import android.content.Intent;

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
        ShareHelper.getShareApi(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setFeatureEnabled(false);
        initActionBar();
        initViews();
    }

    private void initActionBar() {
        actionBar = (XtActionBar) findViewById(R.id.xtactionbar);
        onActionBarReady();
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
