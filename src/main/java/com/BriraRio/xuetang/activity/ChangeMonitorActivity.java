/*
 * Hosts a TeacherMonitorFragment built from the intent's class-info bundle, and gives the
 * container's action bar the default style and the xt_monitor_onduty title.
 */
package com.BriraRio.xuetang.activity;

import android.content.Intent;
import android.os.Bundle;

import com.BriraRio.R;
import com.BriraRio.xuetang.fragment.TeacherMonitorFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class ChangeMonitorActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // getBundleExtra returns null when the extra is absent, and that value goes to addFragment
        // as it is.
        Bundle args = intent.getBundleExtra("xt_intent_class_info");
        TeacherMonitorFragment fragment = new TeacherMonitorFragment();
        addFragment(fragment, args);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyDefault(actionBar);
        actionBar.setTitle(R.string.xt_monitor_onduty);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
