/*
 * Hosts HomeworkSubmitFragment with the launching intent's extras, adding
 * xt_intent_homework_complete set to true to mark the completion form. The title comes from
 * xt_intent_title in the extras and defaults to "作业".
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.BriraRio.xuetang.fragment.HomeworkSubmitFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class HomeworkResponseActivity extends AbsFragmentContainerActivity{

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        //根据已完成字段判断，是否是完成作业页面
        Bundle extras = getIntent().getExtras();
        // The flag is written into the intent's own extras bundle before the fragment receives it.
        extras.putBoolean("xt_intent_homework_complete",true);
        addFragment(new HomeworkSubmitFragment(),extras);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyDefault(actionBar);
        // Without extras the default action bar title is kept.
        if( getIntent().getExtras() != null ){
            actionBar.setTitle(getIntent().getExtras().getString("xt_intent_title", "作业"));
        }

    }

    @Override
    protected String getPageName() {
        return null;
    }
}
