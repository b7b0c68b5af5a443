/*
 * Shows a message's detail by hosting MessageDetailFragment, passing the launching intent's extras
 * as its arguments, under an action bar titled with the message label.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.book.utils.AppUtils;
import com.BriraRio.xuetang.fragment.MessageDetailFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class StudentMessageDetailActivity extends AbsStudentFragmentContainerDialogActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        addFragment(new MessageDetailFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        // Tablets get the student dialog style; phones get the plain title background.
        if (AppUtils.isTablet(this)) {
            ActionBarStyles.applyStudentDialog(actionBar);
        } else {
            ActionBarStyles.applyTitleBackground(actionBar);
        }
        actionBar.setTitle("消息");
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
