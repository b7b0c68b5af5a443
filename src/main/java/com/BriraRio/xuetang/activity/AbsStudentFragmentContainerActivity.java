package com.BriraRio.xuetang.activity;

import com.BriraRio.R;

/**
 * 学生端样式的Fragment容器页面.
 */
public abstract class AbsStudentFragmentContainerActivity extends AbsFragmentContainerActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.xt_activity_fragment_container_student;
    }
}
