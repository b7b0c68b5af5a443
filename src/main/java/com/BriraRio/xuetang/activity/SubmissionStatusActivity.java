/*
 * Shows homework submission status by hosting HomeworkDetailFragment with the intent extras, under
 * a default-styled action bar titled from xt_intent_title.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.BriraRio.xuetang.fragment.HomeworkDetailFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class SubmissionStatusActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        addFragment(new HomeworkDetailFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyDefault(actionBar);
        // The title is set only when the intent has extras at all; if xt_intent_title is absent
        // among them, the title is set from a null string.
        if (getIntent().getExtras() != null) {
            actionBar.setTitle(getIntent().getStringExtra("xt_intent_title"));
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
