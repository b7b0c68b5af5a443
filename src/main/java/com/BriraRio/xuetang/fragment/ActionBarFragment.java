package com.BriraRio.xuetang.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BriraRio.R;
import com.BriraRio.xuetang.activity.BaseActivity;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.book.utils.AnalyticsUtils;

/**
 * 学堂Fragment基类: 创建视图分三步 inflateView, bindViews, setupViews; 页面统计用 getPageName.
 */
public abstract class ActionBarFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container);
        rootView = view;
        bindViews(view);
        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPageName() != null) {
            AnalyticsUtils.pageStart(getActivity(), getPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPageName() != null) {
            AnalyticsUtils.pageEnd(getActivity(), getPageName());
        }
    }

    /** 页面自带的标题栏, 没有则用所在Activity的 */
    public XtActionBar getXtActionBar() {
        XtActionBar bar = rootView == null ? null : (XtActionBar) rootView.findViewById(R.id.xtactionbar);
        if (bar == null && getActivity() instanceof BaseActivity) {
            bar = ((BaseActivity) getActivity()).getXtActionBar();
        }
        return bar;
    }

    public Context getSafeContext() {
        return getActivity();
    }

    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container);

    protected abstract void bindViews(View view);

    protected abstract void setupViews(View view);

    protected abstract String getPageName();
}
