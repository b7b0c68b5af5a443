/*
 * Builds a tab pager holding one ClassSettingFragment per class of the logged-in teacher.
 * setupViews loads the teacher and starts loadClasses. That clears the shared classes and titles
 * lists, requests the class list into classes, and on success calls setupTabs. setupTabs grows or
 * shrinks the page list to match, hands each page its class and rebinds the adapter. Reloads are
 * also triggered by a local broadcast and by a page reporting a cancelled class, and the selected
 * tab index is kept across pauses and hiding. The add button opens the add-class screen in mode 2.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.activity.TeacherAddClassActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.adapter.TabFragmentAdapter;
import com.BriraRio.xuetang.view.ToggleViewPager;
import com.BriraRio.xuetang.view.striptabview.ClassStripTabView;

import java.util.ArrayList;
import java.util.List;

public class ClassTabFragment extends DetachableFragment {
    private ImageView addImageView;
    private ToggleViewPager viewPager;
    private ClassStripTabView tabStrip;
    private ClassTabAdapter adapter;
    private ArrayList<ClassInfo> classes;
    private ArrayList<Fragment> pages;
    private RequestManager dataController;
    private XtUserDataControl userDataControl;
    private TeacherInfo teacher;
    private List<String> titles;
    /**
     * Restored at the end of setupTabs. It is saved when the fragment pauses or is hidden, and
     * reset to 0 after a class is cancelled.
     */
    private int currentTab;

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View inflateView(LayoutInflater inflater,
                            ViewGroup container) {
        return inflater
                .inflate(R.layout.xt_fragment_homework_detail_tabpager, container,
                        false);
    }

    @Override
    public void bindViews(View fragmentView) {
        viewPager = (ToggleViewPager) fragmentView.findViewById(R.id.xthomeworkdetailtabpagerViewPager);
        tabStrip = (ClassStripTabView) fragmentView.findViewById(R.id.xthomeworkdetailtabpagerSimpleTabView);
        addImageView = (ImageView) fragmentView.findViewById(R.id.xthomeworkdetailtabpagerAddImgView);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // dataController is created in setupViews, so that must have run before any pause.
        dataController.cancelAll();
        currentTab = tabStrip.getLastItem();
    }

    @Override
    public void setupViews(View fragmentView) {

        if (AppUtils.isPad(getActivity())) {
            // The title is set only on pads, and only when an action bar exists.
            if (getXtActionBar() != null) {
                getXtActionBar().setTitle(getResources().getString(R.string.xt_class_setting));
            }
        }
        // Paired with the unregister in onDestroyView.
        registerBoradcastReceiver();
        addImageView.setVisibility(View.VISIBLE);
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.recordClick(getActivity());
                if (AppUtils.isPad(getActivity())) {
                    Bundle bundle = new Bundle();
                    // Mode 2 on the add-class key with no class attached, unlike the settings
                    // page, which passes 1 together with its class.
                    bundle.putInt("xt_intent_add_class_intent", 2);
                    getCallback().replaceFragment(TeacherAddClassFragment.class.getName(), bundle);
                } else {
                    Intent addClassIntent = new Intent(getActivity(), TeacherAddClassActivity.class);
                    addClassIntent.putExtra("xt_intent_add_class_intent", 2);
                    startActivity(addClassIntent);
                }
            }
        });

        // teacher and dataController must be set before loadClasses, which uses both.
        userDataControl = new XtUserDataControl(getActivity());
        teacher = userDataControl.getLoginTeacher();
        dataController = new RequestManager(getActivity(), this);
        loadClasses();
    }

    @Override
    protected Fragment[] getAttachedFragments() {
        Fragment[] frgs = null;
        // Null until the first successful load builds pages. Afterwards each call returns a fresh
        // array copy of the current pages.
        if (pages == null) {
            frgs = null;
        } else {
            Fragment[] fragments = new Fragment[pages.size()];
            pages.toArray(fragments);
            frgs = fragments;
        }
        return frgs;

    }

    private void loadClasses() {

        // The lists are reused across reloads because the adapter keeps a reference to titles.
        // Clearing them, rather than replacing them, keeps that reference pointing at the live
        // data.
        if (classes == null) {
            classes = new ArrayList<ClassInfo>();
        } else if (!classes.isEmpty()) {
            classes.clear();
        }

        if (titles == null) {
            titles = new ArrayList<String>();
        } else if (!titles.isEmpty()) {
            titles.clear();
        }
        UiHelper.showDefaultLoading(getActivity());
        try {
            // The same classes list is handed to the request and read by setupTabs once status is
            // 0. A teacher id that is not an integer makes parseInt throw before the request; the
            // catch swallows it and no tabs are built.
            dataController.requestClassList(Integer.parseInt(teacher.getTeacher_id()), classes, new BaseRequest.ResultCallback() {
                @Override
                public void onResult(int status, String message) {
                    if (status == 0) {
                        setupTabs(classes, titles);

                    }
                    // Loading is dismissed for every status, success or not.
                    UiHelper.dismissLoading();
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        currentTab = tabStrip.getLastItem();
    }

    public void setupTabs(ArrayList<ClassInfo> classList, List<String> titles) {
        // Reads the classes field rather than classList. titles must be empty here, which
        // loadClasses ensures, or names would repeat.
        for (int i = 0; i < classes.size(); i++) {
            titles.add(classes.get(i).getClassNameInChinese());
        }
        // Pages follow classes by count. The first load creates one page per class plus the
        // adapter, and later loads append or trim. Trimming works from the end so indexes stay
        // valid; for example, 3 pages and 2 classes removes only index 2, from the fragment
        // manager and the list.
        if (pages == null) {
            pages = new ArrayList<Fragment>();
            for (int i = 0; i < classes.size(); i++) {
                pages.add(Fragment.instantiate(
                        getActivity(),
                        ClassSettingFragment.class.getName(),
                        null));
            }
            adapter = new ClassTabAdapter(getFragmentManagerCompat(), pages, titles);
        } else if (pages.size() < classes.size()) {
            for (int i = pages.size(); i < classes.size(); i++) {
                pages.add(Fragment.instantiate(
                        getActivity(),
                        ClassSettingFragment.class.getName(),
                        null));
            }
        } else if (pages.size() > classes.size()) {
            // 从末尾移除多余的页面，避免删除时下标错位
            for (int i = pages.size() - 1; i >= classes.size(); i--) {
                getFragmentManagerCompat().beginTransaction().remove(pages.get(i)).commit();
                pages.remove(i);
            }
        }
        // Only the first page's flag is set: true when it is the only class, false otherwise.
        if (pages.size() == 1) {
            ((ClassSettingFragment) pages.get(0)).setLastClass(true);
        } else if (!pages.isEmpty()) {
            ((ClassSettingFragment) pages.get(0)).setLastClass(false);
        }
        // Each page gets the class at its own index, so tab order follows the list order. Its
        // listener jumps back to the first tab and reloads.
        for (int i = 0; i < pages.size(); i++) {
            ((ClassSettingFragment) pages.get(i)).setClassInfo(classes.get(i));
            ((ClassSettingFragment) pages.get(i)).setChangeListener(new ClassSettingFragment.ClassChangeListener() {
                @Override
                public void onClassChanged(int classId) {
                    currentTab = 0;
                    loadClasses();
                }
            });
        }
        // Setting the adapter again, with POSITION_NONE, makes the pager recreate its pages for
        // the new data.
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(currentTab);
    }

    private static class ClassTabAdapter extends TabFragmentAdapter {

        private ArrayList<Fragment> fragments;

        private List<String> titles;

        /**
         * Keeps the caller's lists by reference, so changes setupTabs makes to pages and titles
         * show without a new adapter.
         */
        public ClassTabAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<String> titles) {
            super(fm, null);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // 返回POSITION_NONE，刷新数据时重新创建页面
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Without titles, every tab is labelled with an empty string.
            if (titles != null) {
                return titles.get(position);

            } else {
                return "";
            }
        }
    }

    private BroadcastReceiver classInfoReceiver = new BroadcastReceiver() {
        /**
         * 接收班级变化的广播
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the class-changed action rebuilds the tabs from the server.
            loadClasses();
        }
    };
    /**
     * 注册广播接收器
     */
    private void registerBoradcastReceiver() {
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter nameChangeFilter = new IntentFilter("xt_local_broadcast_action_class_info_changed");
        mLocalBroadcastManager.registerReceiver(classInfoReceiver, nameChangeFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests and removes the receiver registered in setupViews.
        dataController.cancelAll();
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mLocalBroadcastManager.unregisterReceiver(classInfoReceiver);
    }
}
