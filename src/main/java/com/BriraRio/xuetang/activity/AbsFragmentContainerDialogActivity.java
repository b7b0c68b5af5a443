package com.BriraRio.xuetang.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.book.utils.AppUtils;

/**
 * 平板上以对话框大小显示的Fragment容器页面.
 */
public abstract class AbsFragmentContainerDialogActivity extends AbsFragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDialogEnabled(true);
        super.onCreate(savedInstanceState);
    }

    /** 平板上是否按对话框大小显示窗口 */
    public void setDialogEnabled(boolean enabled) {
        if (enabled && AppUtils.isTablet(this)) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            getWindow().setLayout(metrics.widthPixels * 2 / 3, metrics.heightPixels * 4 / 5);
        } else {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
