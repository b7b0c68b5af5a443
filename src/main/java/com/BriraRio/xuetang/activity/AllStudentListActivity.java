package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.BriraRio.R;
import com.BriraRio.xuetang.fragment.ClassTabFragment2;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 教师端 - 班级全部学生列表
 */
public class AllStudentListActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        addFragment(new ClassTabFragment2(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyDefault(actionBar);
        actionBar.setTitle(R.string.xt_student_list);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
