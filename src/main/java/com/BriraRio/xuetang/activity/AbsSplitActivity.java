package com.BriraRio.xuetang.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.BriraRio.R;
import com.BriraRio.xuetang.fragment.SplitScreenFragment;
import com.BriraRio.xuetang.fragment.SplitScreenFragment.LaunchMode;

/**
 * 大屏分屏的学堂主页: 左边标签页, 右边(detailcontent)显示SplitScreenFragment要打开的页面.
 */
public abstract class AbsSplitActivity extends BaseActivity implements SplitScreenFragment.FragmentTransferCallback {

    /** 右侧页面有/无返回栈时回调 */
    public interface SplitLayoutListener {
        void onSplitEnabled();

        void onSplitDisabled();
    }

    private SplitLayoutListener splitListener;

    protected void setSplitListener(SplitLayoutListener splitListener) {
        this.splitListener = splitListener;
    }

    /** 是否显示标题栏 */
    protected void setupWithTitle(boolean withTitle) {
        setActionBarVisible(withTitle);
    }

    @Override
    public void replaceFragment(String name, Bundle extras) {
        replaceFragment(name, extras, LaunchMode.Replace);
    }

    @Override
    public void addFragment(String name, Bundle extras) {
        replaceFragment(name, extras, LaunchMode.BackStack);
    }

    @Override
    public void replaceFragment(String name, Bundle extras, LaunchMode launchMode) {
        FragmentManager manager = getFragmentManager();
        if (launchMode == LaunchMode.Replace) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (launchMode == LaunchMode.SingleTask && manager.findFragmentByTag(name) != null) {
            manager.popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        int container = findViewById(R.id.detailcontent) != null ? R.id.detailcontent : R.id.realcontent;
        FragmentTransaction trans = manager.beginTransaction()
                .replace(container, Fragment.instantiate(this, name, extras), name);
        if (launchMode != LaunchMode.Replace) {
            trans.addToBackStack(name);
        }
        trans.commitAllowingStateLoss();
        if (splitListener != null) {
            if (launchMode == LaunchMode.Replace) {
                splitListener.onSplitDisabled();
            } else {
                splitListener.onSplitEnabled();
            }
        }
    }
}
