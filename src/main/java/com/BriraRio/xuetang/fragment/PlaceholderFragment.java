/*
 * Split-screen fragment with no content: it inflates no view, binds nothing and reports no page
 * name.
 */
package com.BriraRio.xuetang.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PlaceholderFragment extends SplitScreenFragment {
    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void bindViews(View fragment) {
    }

    @Override
    public void setupViews(View fragment) {
    }

    @Override
    public String getPageName() {
        return null;
    }
}
