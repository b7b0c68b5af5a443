/*
 * Loads the logged-in teacher's classes and shows one ClassThingFragment per class as tabbed
 * pages. setupViews shows a loading indicator and asks requestClassList to fill `classes`. On
 * status 0 setupPager builds the tab titles and page fragments, and the indicator is dismissed
 * afterwards for every status. The page array is built once, reused on later calls, and exposed
 * through getAttachedFragments. Pending requests are cancelled in both onStop and onDestroy.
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
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.view.ToggleViewPager;
import com.BriraRio.xuetang.view.striptabview.ClassStripTabView;

import java.util.ArrayList;
import java.util.List;

public class HomeworkDetailFragment2 extends DetachableFragment{
    private ToggleViewPager viewPager;

    private ClassStripTabView tabStrip;

    private com.BriraRio.xuetang.data.XtUserDataControl userDataControl;
    private TeacherInfo teacher;
    private RequestManager requestManager6;
    /**
     * Filled by the class-list request. Its order sets the tab order and the index each page
     * receives.
     */
    private ArrayList<ClassInfo> classes;
    private TabPagerAdapter pagerAdapter;
    /**
     * Null until the first successful load. After that, later setupPager calls keep reusing it.
     */
    private Fragment[] fragments;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.xt_fragment_homework_detail_tabpager, container, false);
        if (AppUtils.isPad(getActivity())){
            v.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        return v;
    }

    @Override
    public void bindViews(View view) {
        viewPager = (ToggleViewPager) view.findViewById(R.id.xthomeworkdetailtabpagerViewPager);
        tabStrip = (ClassStripTabView) view.findViewById(R.id.xthomeworkdetailtabpagerSimpleTabView);
    }

    @Override
    public void setupViews(View view) {
        if (AppUtils.isPad(getActivity())){
            // The title is set only on a pad, and only when an action bar is available.
            if (getXtActionBar() != null) {
                getXtActionBar().setTitle(getResources().getString(R.string.xt_class_thing));
            }
        }
        userDataControl = new com.BriraRio.xuetang.data.XtUserDataControl(getActivity());
        teacher = userDataControl.getLoginTeacher();
        requestManager6 = new RequestManager(getActivity(), this);

        classes = new ArrayList<ClassInfo>();
        UiHelper.showDefaultLoading(getActivity());
        try{
            // The teacher id is parsed as an int. Any exception thrown before or during the
            // request is swallowed by the catch below.
            requestManager6.requestClassList(Integer.parseInt(teacher.getTeacher_id()), classes, new BaseRequest.ResultCallback() {
                @Override
                public void onResult(int statusCode,String statusMessage) {
                    switch (statusCode) {
                        case 0:
                            setupPager();
                            break;
                    }
                    // Runs for every status code, while only status 0 builds the pager.
                    UiHelper.dismissLoading();
                }
            });
        }catch (Exception e){}
    }

    @Override
    public void onStop() {
        requestManager6.cancelAll();
        super.onStop();
    }

    @Override
    protected Fragment[] getAttachedFragments() {
        return fragments;
    }

    @Override
    public void onDestroy() {
        requestManager6.cancelAll();
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * 在此获得老师所属班级数据,并且为其绑定viewpager
     */
    private void setupPager(){
        List<String> classNames = new ArrayList<String>();
        for (int i = 0; i < classes.size();i++){
            classNames.add(classes.get(i).getClassNameInChinese());
        }
        // Fragments are created only on the first call. A later call keeps the existing array and
        // only rebuilds the titles and adapter.
        if (fragments == null) {
            fragments = new Fragment[classNames.size()];
            for (int i = 0; i < fragments.length; i++) {
                Bundle args = new Bundle();
                // Each page gets its position and its ClassInfo under the keys that
                // ClassThingFragment.setupViews reads.
                args.putInt("xt_intent_item_num", i);//index of the class in the teacher's class list
                args.putSerializable("xt_intent_class_info", classes.get(i));
                fragments[i] = Fragment.instantiate(getActivity(), ClassThingFragment.class.getName(), args);
            }
        }
        pagerAdapter = new TabPagerAdapter(getFragmentManagerCompat(), fragments, classNames);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // With a single class the tab strip is hidden. With zero classes the adapter has a count
        // of 0 and the strip stays visible.
        if (fragments.length==1){
            tabStrip.setVisibility(View.GONE);
        }
    }



    /**
     * Serves the prebuilt fragments by position instead of creating them on demand. getCount
     * follows the array length.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private Fragment[] fragments;
        private List<String> titles;

        public TabPagerAdapter(FragmentManager fm, Fragment[] fragments, List<String> titles){
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }


        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With null titles every tab is labelled with an empty string. Otherwise titles must
            // have at least as many entries as there are fragments.
            if (titles != null){
                return titles.get(position);
            }else{
                return "";
            }
        }
    }
}
