/*
 * Hosts StudentMessageListFragment with no arguments, under an action bar that has the title
 * background and the message list string as its title.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.app.R;
import com.BriraRio.xuetang.fragment.StudentMessageListFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class StudentMessageListActivity extends AbsStudentFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        addFragment(new StudentMessageListFragment(), null);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyTitleBackground(actionBar);
        actionBar.setTitle(R.string.xt_message_list);
    }

    /**
     * Returns no page name for this screen.
     */
    @Override
    protected String getPageName() {
        return null;
    }
}
