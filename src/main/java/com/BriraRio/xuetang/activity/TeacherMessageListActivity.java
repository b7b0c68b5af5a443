package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.book.R;
import com.BriraRio.xuetang.fragment.TeacherMessageListFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.book.utils.AppUtils;

public class TeacherMessageListActivity extends AbsFragmentContainerDialogActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        addFragment(new TeacherMessageListFragment(), null);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        if (AppUtils.isTablet(this)) {
            ActionBarStyles.applyDialog(actionBar);
        } else {
            ActionBarStyles.applyDefault(actionBar);
        }
        actionBar.setTitle(R.string.xt_message_list);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
