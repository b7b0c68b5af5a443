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
        setContentView(getLayoutId());
        initFragment(savedInstanceState);
        XtActionBar actionBar = getXtActionBar();
        if (actionBar != null) {
            setupActionBar(actionBar);
        }
    }

    protected int getLayoutId() {
        return R.layout.xt_activity_fragment_container_dialog;
    }

    @Override
    protected void onActionBarReady() {
    }

    @Override
    protected void initViews() {
        bindViews();
    }

    protected void bindViews() {
    }

    /** 创建并显示内容fragment, 在setContentView之后调用 */
    protected void initFragment(Bundle savedInstanceState) {
    }

    /** 设置标题栏, 在initFragment之后调用 */
    protected void setupActionBar(XtActionBar actionBar) {
    }

    /** 以args为参数显示fragment */
    public void addFragment(Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.xtfragmentcontainerRLayout, fragment).commitAllowingStateLoss();
    }
}
