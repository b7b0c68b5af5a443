/*
 * Hosts MomentNewMessageFragment in a container activity whose layout and action bar style depend
 * on the role passed in the intent extras. getLayoutId reads the role and stores it in roleType.
 * setupActionBar switches on that stored value, so it sees NONE if it runs before getLayoutId.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.BriraRio.R;
import com.book.utils.AppUtils;
import com.BriraRio.xuetang.fragment.MomentNewMessageFragment;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class MomentNewMessageActivity extends AbsFragmentContainerActivity{
    private UserRole roleType = UserRole.NONE;

    @Override
    protected int getLayoutId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            roleType = (UserRole)bundle.getSerializable("xt_intent_role_type");
        }

        // With no extras at all the role stays NONE and is rejected here; TEACHER gets the dialog
        // container layout and any other role the student one.
        if (roleType == UserRole.NONE) {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        } else {
            return roleType == UserRole.TEACHER
                    ? R.layout.xt_activity_fragment_container_dialog
                    : R.layout.xt_activity_fragment_container_student;
        }
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        // The fragment receives the same extras bundle, role included.
        addFragment(new MomentNewMessageFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        // Teachers get the dialog-style bar on tablets and the default bar otherwise, and students
        // get the title background. Any other role only gets the title set below.
        switch (roleType) {
            case TEACHER: {
                if(AppUtils.isTablet(this)) {
                    ActionBarStyles.applyTeacherDialog(getXtActionBar());
                }else {
                    ActionBarStyles.applyDefault(getXtActionBar());
                }
            }break;
            case STUDENT: {
                ActionBarStyles.applyTitleBackground(actionBar);
            }break;
        }
        actionBar.setTitle(R.string.xt_moment_new_message);
    }

    @Override
    protected String getSubtitle() {
        return  null;
    }
}
