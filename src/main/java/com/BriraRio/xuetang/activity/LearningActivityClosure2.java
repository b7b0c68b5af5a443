/*
 * Click handler for the unit popup list. It stores the tapped position as the activity's
 * selectedIndex and refreshes pages and title. Then it either tells page 0 to reload for the new
 * title's school year or moves the pager to page 0, and finally closes the popup.
 */
package com.BriraRio.xuetang.activity;

import android.view.View;
import android.widget.AdapterView;

class LearningActivityClosure2 implements AdapterView.OnItemClickListener {
    private final LearningActivity activity;

    LearningActivityClosure2(LearningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedIndex = position;
        activity.refreshPages();
        activity.refreshTitle();
        activity.titleView.setText(activity.currentTitle);
        if(activity.viewPager.getCurrentItem() == 0) {
            activity.pageViews[0].onResult(true, activity.getSchoolYear(activity.currentTitle));
        } else {
            activity.viewPager.setCurrentItem(0);
        }
        activity.popup.dismiss();
    }
}
