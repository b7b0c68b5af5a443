package com.BriraRio.xuetang.activity;

import com.BriraRio.R;

/**
 * 学生端样式、平板上以对话框大小显示的Fragment容器页面.
 */
public abstract class AbsStudentFragmentContainerDialogActivity extends AbsFragmentContainerDialogActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.xt_activity_fragment_container_student_dialog;
    }
}
