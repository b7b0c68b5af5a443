package com.BriraRio.xuetang.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.book.utils.AnalyticsUtils;

/**
 * 学堂Fragment基类: 创建视图分三步 inflateView, bindViews, setupViews; 页面统计用 getPageName.
 */
public abstract class ActionBarFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container);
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

    public Context getSafeContext() {
        return getActivity();
    }

    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container);

    protected abstract void bindViews(View view);

    protected abstract void setupViews(View view);

    protected abstract String getPageName();
}
