/*
 * Hosts HomeworkDetailFragment2 under the class-things title, using the default action-bar style
 * and passing the fragment no argument bundle.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.BriraRio.R;
import com.BriraRio.xuetang.fragment.HomeworkDetailFragment2;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class TeacherClassThingsActivity extends AbsFragmentContainerActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        HomeworkDetailFragment2 homeworkDetailFragment = new HomeworkDetailFragment2();
        // A null bundle is passed, so the fragment starts without arguments from this screen.
        addFragment(homeworkDetailFragment, null);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyDefault(actionBar);
        actionBar.setTitle(R.string.xt_class_thing);
    }

    @Override
    protected String getPageName() {
        return null;
    }

}
