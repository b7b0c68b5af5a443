/*
 * Hosts ChangeStudentNumberFragment without arguments and hides the container's action bar,
 * leaving the whole screen to the fragment.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;
import android.view.View;

import com.BriraRio.xuetang.fragment.ChangeStudentNumberFragment;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class StudentChangeNumActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        addFragment(new ChangeStudentNumberFragment(), null);
    }

    @Override
    protected void setupActionBar(XtActionBar actionbar) {
        // GONE also removes the bar's layout space, unlike INVISIBLE.
        actionbar.setVisibility(View.GONE);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

}
