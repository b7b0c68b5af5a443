package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.BriraRio.xuetang.fragment.TransferClassFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class TeacherTransferClassActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        addFragment(new TransferClassFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyDefault(actionBar);
        actionBar.setTitle("转让班级");
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
