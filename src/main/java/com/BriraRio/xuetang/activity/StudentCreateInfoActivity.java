package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.BriraRio.R;
import com.BriraRio.xuetang.fragment.ChangeStudentNameFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 学生端 - 填写学生资料(姓名)
 */
public class StudentCreateInfoActivity extends AbsStudentFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        addFragment(new ChangeStudentNameFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyTitleBackground(actionBar);
        actionBar.setTitle(R.string.xt_personal_infomation);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
