package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.BriraRio.xuetang.fragment.HomeworkListFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 教师端 - 某个学生的作业列表
 */
public class StudentHomeworkListActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        addFragment(new HomeworkListFragment(), getIntent().getBundleExtra("xt_intent_student_info"));
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyDefault(actionBar);
        actionBar.setTitle("作业");
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
