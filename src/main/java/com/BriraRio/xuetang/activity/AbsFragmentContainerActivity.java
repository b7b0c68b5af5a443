package com.BriraRio.xuetang.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.BriraRio.R;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 带标题栏、内容为一个Fragment的学堂页面.
 */
public abstract class AbsFragmentContainerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUseDefaultLayout(false);
        setContentView(getLayoutId());
        initFragment(savedInstanceState);
        loadFragment(savedInstanceState);
        initContent(savedInstanceState);
    }

    protected int getLayoutId() {
        return R.layout.xt_activity_fragment_container_dialog;
    }

    @Override
    protected void onActionBarReady() {
        XtActionBar actionBar = getXtActionBar();
        if (actionBar == null) {
            return;
        }
        setupActionBar(actionBar);
        initActionBar(actionBar);
        styleActionBar(actionBar);
        if (getSubtitle() != null) {
            actionBar.setTitle(getSubtitle());
        }
    }

    @Override
    protected void initViews() {
        bindViews();
    }

    protected void bindViews() {
    }

    protected void initFragment(Bundle savedInstanceState) {
    }

    protected void loadFragment(Bundle savedInstanceState) {
    }

    protected void initContent(Bundle savedInstanceState) {
    }

    protected void setupActionBar(XtActionBar actionBar) {
    }

    protected void initActionBar(XtActionBar actionBar) {
    }

    protected void styleActionBar(XtActionBar actionBar) {
    }

    protected String getSubtitle() {
        return null;
    }

    /** 以args为参数显示fragment */
    public void addFragment(Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.xtfragmentcontainerRLayout, fragment).commitAllowingStateLoss();
    }

    public void setFragment(Fragment fragment, Bundle args) {
        addFragment(fragment, args);
    }

    public void showFragment(Fragment fragment, Bundle args) {
        addFragment(fragment, args);
    }

    public void setContentFragment(Fragment fragment, Bundle args) {
        addFragment(fragment, args);
    }
}
