package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.BriraRio.xuetang.fragment.HomeworkSubmitFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 学生端 - 查看并提交作业
 */
public class StudentHomeworkHandInActivity extends AbsStudentFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        addFragment(new HomeworkSubmitFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyTitleBackground(actionBar);
        String title = getIntent().getStringExtra("xt_intent_title");
        actionBar.setTitle(title != null ? title : "作业");
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
