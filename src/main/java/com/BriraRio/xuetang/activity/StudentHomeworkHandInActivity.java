package com.BriraRio.xuetang.activity;

import android.os.Bundle;
import android.view.View;

import com.BriraRio.R;
import com.BriraRio.xuetang.fragment.HomeworkSubmitFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 学生端 - 查看并提交作业
 */
public class StudentHomeworkHandInActivity extends AbsStudentFragmentContainerActivity {
    private final HomeworkSubmitFragment submitFragment = new HomeworkSubmitFragment();

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        addFragment(submitFragment, getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyTitleBackground(actionBar);
        String title = getIntent().getStringExtra("xt_intent_title");
        actionBar.setTitle(title != null ? title : "作业");
        // 未完成的作业: 右上角提交, 确认后上传
        if (!getIntent().getBooleanExtra("xt_intent_homework_complete", false)
                && !getIntent().getBooleanExtra("xt_intent_message_from_teacher", false)) {
            actionBar.setRightText(R.string.xt_publish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitFragment.getCallback();
                }
            });
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
