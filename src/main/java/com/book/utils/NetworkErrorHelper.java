package com.book.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 在页面根布局中切换"内容"与"无数据/网络错误"提示
 */
public class NetworkErrorHelper {

    private final View contentView;
    private final List<View> hiddenViews = new ArrayList<View>();
    private TextView emptyView;

    public NetworkErrorHelper(View contentView) {
        this.contentView = contentView;
    }

    public void showEmpty() {
        if (!(contentView instanceof ViewGroup)) {
            contentView.setVisibility(View.INVISIBLE);
            return;
        }
        ViewGroup group = (ViewGroup) contentView;
        if (emptyView == null) {
            emptyView = new TextView(group.getContext());
            emptyView.setText(R.string.net_error);
            emptyView.setGravity(Gravity.CENTER);
            group.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child != emptyView && child.getVisibility() == View.VISIBLE) {
                child.setVisibility(View.GONE);
                hiddenViews.add(child);
            }
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        for (View view : hiddenViews) {
            view.setVisibility(View.VISIBLE);
        }
        hiddenViews.clear();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
