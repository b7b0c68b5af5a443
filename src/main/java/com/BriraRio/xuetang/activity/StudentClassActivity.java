/*
 * Hosts StudentClassFragment2 with the action bar hidden, giving the fragment the whole screen.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;
import android.view.View;

import com.BriraRio.xuetang.fragment.StudentClassFragment2;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class StudentClassActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        // The fragment's arguments are the Bundle stored under the mList extra, not the full
        // intent extras.
        addFragment(new StudentClassFragment2(), getIntent().getBundleExtra("mList"));

    }

    @Override
    protected void setupActionBar(XtActionBar actionbar) {
        actionbar.setVisibility(View.GONE);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }
}
