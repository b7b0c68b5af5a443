/*
 * Shows a teacher's classes as swipeable tabs, with one StudentListFragment page per class.
 * setupViews reads the mode from the arguments and, on tablets, sets the title. On each onResume,
 * and each time the fragment is shown again, loadClasses asks the server for the teacher's
 * classes. On success setupTabs rebuilds the titles, resizes the fragment list and gives each page
 * its ClassInfo. The pager adapter holds the same fragment and title lists, so changing those
 * lists changes what the pager shows; on tablets the selected tab is saved in onPause and
 * reapplied on resume.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.ToggleViewPager;
import com.BriraRio.xuetang.view.striptabview.ClassStripTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师
 * 各种班级学生列表的fragment
 */
public class ClassTabFragment2 extends DetachableFragment {
    public interface Listener {
        void onChanged(List<Boolean> checkList);
    }

    /**
     * Mode values read from "xt_intent_student_list_from_which", with the same numbers as in
     * StudentListFragment; a missing key gives 0, which matches none of them.
     */
    private static final int MODE_DELETE = 1; // 删除学生
    private static final int MODE_CHANGE_ONDUTY = 2; // 修改值日生
    private static final int MODE_STUDENT_LIST = 3; // 学生列表


    private RequestManager requestManager;
    private XtUserDataControl userData;

    private ClassStripTabView tabView;
    private ToggleViewPager viewPager;
    private ClassPagerAdapter pagerAdapter;

    private ArrayList<Fragment> fragments;

    private Bundle arguments;
    private int fromWhich;

    private List<String> titles;
    /**
     * Filled by requestClassList; after setupTabs, class i, title i and page i share the same
     * index.
     */
    private ArrayList<ClassInfo> classes;

    /**
     * Pager position saved in onPause on tablets and reapplied on resume; 0 means nothing is
     * reapplied.
     */
    private int selectedTab;
    private TeacherInfo teacher;

    // 创建layout文件夹下对应的XML视图
    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.xt_fragment_homework_detail_tabpager,
                container, false);
        // On tablets the root view gets a transparent background.
        if (AppUtils.isTablet(getActivity())) {
            v.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
        }
        return v;
    }


    @Override
    public void bindViews(View rootView) {
        viewPager = (ToggleViewPager) rootView
                .findViewById(R.id.xthomeworkdetailtabpagerViewPager);
        tabView = (ClassStripTabView) rootView
                .findViewById(R.id.xthomeworkdetailtabpagerSimpleTabView);
    }

    @Override
    public void setupViews(View rootView) {
        requestManager = new RequestManager(getActivity(), this);
        userData = new XtUserDataControl(getActivity());
        teacher = userData.getLoginTeacher();
        arguments = getArguments();
        // The arguments bundle must be present by this point, because getInt is called on it
        // directly.
        fromWhich = arguments
                .getInt("xt_intent_student_list_from_which");

        // The title is set only on tablets with an action bar; an unknown mode leaves it
        // unchanged.
        if (AppUtils.isTablet(getActivity())) {
            if (getXtActionBar() != null) {
                switch (fromWhich) {
                    case MODE_DELETE:// 删除学生列表
                        getXtActionBar().setTitle(getResources().getString(R.string.xt_delete_student));
                        break;
                    case MODE_CHANGE_ONDUTY:// 修改值日生列表
                        getXtActionBar().setTitle(getResources().getString(R.string.xt_change_onduty));
                        break;
                    case MODE_STUDENT_LIST:// 老师添加班级的学生列表
                        getXtActionBar().setTitle(getResources().getString(R.string.xt_student_list));
                        break;
                }
            }

        }

    }

    /**
     * 老师请求班级
     */
    private void loadClasses() {
        if (classes == null) {
            classes = new ArrayList<ClassInfo>();
        } else {
            if (!classes.isEmpty())
                classes.clear();
        }

        // titles is cleared rather than replaced because the pager adapter keeps a reference to
        // this very list.
        if (titles == null) {
            titles = new ArrayList<String>();
        } else {
            titles.clear();
        }
        UiHelper.showDefaultLoading(getActivity());
        // The request fills this list, and the callback reads it back through the field.
        classes = new ArrayList<ClassInfo>();
        try {
            // The teacher id is stored as a string and parsed to int here; any exception from
            // parsing or sending is caught and nothing more is done.
            requestManager.requestClassList(Integer.parseInt(teacher.getTeacher_id()), classes,
                    new BaseRequest.ResultCallback() {
                        @Override
                        public void onResult(int resultCode, String resultMsg) {
                            // Only a zero result rebuilds the tabs, but the loading indicator is
                            // dismissed for every result.
                            if (resultCode == 0) {
                                setupTabs(classes, titles);
                            }

                            UiHelper.dismissLoading();
                        }
                    }
            );
        } catch (Exception e) {
        }

    }


    @Override
    protected Fragment[] getAttachedFragments() {
        // Before the first successful load there are no pages, so null is returned.
        if (fragments == null)
            return null;

        Fragment[] fArray = new Fragment[fragments.size()];
        return fragments.toArray(fArray);
    }

    @Override
    public void onResume() {
        // loadClasses only starts the request, so setCurrentItem here acts on whatever adapter the
        // pager already holds.
        loadClasses();
        if (AppUtils.isTablet(getActivity()) && selectedTab != 0) {
            viewPager.setCurrentItem(selectedTab);
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadClasses();

            if (AppUtils.isTablet(getActivity()) && selectedTab != 0) {
                viewPager.setCurrentItem(selectedTab);
            }
        }

    }

    @Override
    public void onPause() {
        // Any request still running from loadClasses is cancelled through the same RequestManager.
        requestManager.cancel();
        if (AppUtils.isTablet(getActivity())) {
            selectedTab = viewPager.getCurrentItem();
        }

        super.onPause();
    }

    @Override
    public String getPageName() {
        return null;
    }

    public void setupTabs(ArrayList<ClassInfo> classList, List<String> strList) {

        // Titles are rebuilt from the classes field, one Chinese class name per class.
        if (!strList.isEmpty()) {
            strList.clear();
        }
        for (int i = 0; i < classes.size(); i++) {
            strList.add(classes.get(i).getClassNameInChinese());

        }

        // The adapter is built once and shares the fragments and titles lists, so later calls only
        // change what those lists contain.
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
            pagerAdapter = new ClassPagerAdapter(getFragmentManagerCompat(),
                    fragments, strList);
        }
        // Pages are resized to the class count. With 3 pages and 2 classes the last page is
        // dropped; with 2 pages and 4 classes two new StudentListFragments are added, each created
        // with no arguments.
        while (fragments.size() > classes.size()) {
            fragments.remove(fragments.size() - 1);
        }
        for (int i = fragments.size(); i < classes.size(); i++) {
            Fragment fragment = Fragment.instantiate(getActivity(),
                    StudentListFragment.class.getName(), null);
            fragments.add(fragment);
        }

        // Each page gets the ClassInfo at its index; with no arguments these pages run in plain
        // list mode and take their class from here.
        for (int i = 0; i < fragments.size(); i++) {
            ((StudentListFragment) fragments.get(i))
                    .setClassInfo(classes.get(i));
        }

        // The adapter is set again and getItemPosition returns POSITION_NONE, so the pager builds
        // its pages from the updated lists.
        viewPager.setAdapter(pagerAdapter);
        tabView.setViewPager(viewPager);
        viewPager.setCurrentItem(tabView.getLastItem());

        // Delete and on-duty modes (any non-zero mode other than the student list) fix the pager
        // on the page given by "xt_intent_item_num", turn off swiping and hide the tabs.
        if (fromWhich != MODE_STUDENT_LIST && fromWhich != 0) {
            viewPager.setCurrentItem(arguments
                    .getInt("xt_intent_item_num"));
            viewPager.setScrollable(false);
            tabView.setVisibility(View.GONE);
        }
        // A single class needs no tab strip.
        if (fragments.size() == 1) {
            tabView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        requestManager.cancel();
        super.onDestroy();
    }

    private static class ClassPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private List<String> titles;

        public ClassPagerAdapter(FragmentManager fm,
                                 ArrayList<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so the pager asks getItem again after a
            // data change instead of keeping old pages.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles != null ? titles.get(position) : "";
        }
    }

}
