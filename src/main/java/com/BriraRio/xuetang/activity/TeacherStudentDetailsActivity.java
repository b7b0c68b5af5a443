package com.BriraRio.xuetang.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.book.R;
import com.BriraRio.xuetang.fragment.StudentDetailFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 教师端 - 学生详细信息
 */
public class TeacherStudentDetailsActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getBundleExtra("xt_intent_student_id");
        addFragment(new StudentDetailFragment(), bundle);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        RelativeLayout fragmentContainer = (RelativeLayout) findViewById(R.id.xtfragmentcontainerRLayout);
        fragmentContainer.setBackgroundResource(R.color.xt_album_teacher_head_view_bg);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyDefault(actionBar);
        actionBar.setTitle(R.string.xt_student_details);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
