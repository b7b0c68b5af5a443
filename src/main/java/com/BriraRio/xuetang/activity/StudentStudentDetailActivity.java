/*
 * Shows a student's details by passing the intent extras to StudentDetailsFragment inside the
 * student container layout. The launch has to carry a UserRole under xt_intent_role_type.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.app.R;
import com.BriraRio.xuetang.fragment.StudentDetailsFragment;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class StudentStudentDetailActivity extends AbsFragmentContainerActivity {

    private UserRole roleType = UserRole.NONE; //标识用户角色
    private Bundle extras;

    /**
     * Extras are cached here because initFragment passes this same Bundle to the fragment. When no
     * extras arrive, roleType stays NONE and an IllegalArgumentException is thrown.
     */
    @Override
    protected int getLayoutId() {
        //从intent中获取角色类型，未传递时抛出异常
        extras = getIntent().getExtras();
        if (extras != null) {
            roleType = (UserRole) extras.getSerializable("xt_intent_role_type");
        }
        if (roleType == UserRole.NONE) {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }
        return R.layout.xt_activity_fragment_container_student;
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {

        addFragment(new StudentDetailsFragment(), extras);
    }

    /**
     * Left empty, so the action bar keeps whatever the base container sets up.
     */
    @Override
    protected void setupActionBar(XtActionBar actionBar) {
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
