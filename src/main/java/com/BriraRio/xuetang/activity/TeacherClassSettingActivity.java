/*
 * Hosts ClassTabFragment as the class-settings screen, passing it no argument bundle, with the
 * default action-bar style and a fixed title.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.BriraRio.R;
import com.BriraRio.xuetang.fragment.ClassTabFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 用于班级设置的Activity
 */
public class TeacherClassSettingActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        ClassTabFragment classTabFragment = new ClassTabFragment();
        // A null bundle is passed, so the fragment receives no arguments from this container.
        addFragment(classTabFragment, null);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyDefault(actionBar);
        actionBar.setTitle(R.string.xt_class_setting);
    }

    @Override
    protected String getPageName() {
        return null;
    }

}
