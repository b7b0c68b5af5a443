/*
 * Shows submission status for a homework id as a tabbed pager, one page per class. When created
 * with arguments it reads class ids, class names and a title, and loadHomeworks requests the
 * status list once. On success, showHomeworkPages builds the page fragments, hands them to the
 * pager through HomeworkPagerAdapter and fills the visible page; a page-change listener fills each
 * page as it is selected. The homeworks list and the fragments array outlive the view, so onStart
 * reattaches an adapter to a recreated pager.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.HomeworkStatusInfo;
import com.BriraRio.adapter.TabFragmentAdapter;
import com.BriraRio.xuetang.view.ToggleViewPager;
import com.BriraRio.xuetang.view.striptabview.ClassStripTabView;

import java.util.ArrayList;
import java.util.List;

public class HomeworkDetailFragment extends DetachableFragment {
    private ToggleViewPager viewPager;
    private ClassStripTabView tabView;
    private HomeworkPagerAdapter adapter;
    /**
     * Page fragments, one per class id or per loaded homework entry; kept across view recreation
     * and returned by getAttachedFragments.
     */
    private Fragment[] fragments;

    private String title;
    private List<Integer> classIds;
    private List<String> classNameList;
    /**
     * Status entries filled by the request in loadHomeworks, where page i shows entry i. It is
     * null until the first load starts, and that null check is what stops a second load.
     */
    private List<HomeworkStatusInfo> homeworks;
    private RequestManager requestManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments nothing is read and no load starts, so the pager stays empty and title
        // stays null.
        Bundle args = getArguments();
        if (args != null) {
            classIds = args.getIntegerArrayList("xt_intent_class_id_list");
            classNameList = args.getStringArrayList("xt_intent_class_name_list");
            // The second argument is the fallback title used when the bundle has no title entry.
            title = args.getString("xt_intent_title", "\u4f5c\u4e1a");
        }

        if (getXtActionBar() != null) {
            getXtActionBar().setTitle(title);
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The load starts only after the base view exists, because its callback drives
        // showHomeworkPages, which reads viewPager and tabView.
        if (args != null) {
            loadHomeworks();
        }

        return view;
    }

    private void loadHomeworks() {
        // The list is created before the id is checked, so this body runs at most once per
        // fragment instance, even when there is no id or the request fails.
        if (homeworks == null) {
            homeworks = new ArrayList<>();
            if (getArguments() != null) {
                String homeworksId = getArguments().getString("xt_intent_homeworks_id");
                if (homeworksId != null) {
                    if (requestManager == null) {
                        requestManager = new RequestManager(getActivity(), this);
                    }
                    UiHelper.showDefaultLoading(getActivity());
                    // The request fills the same homeworks list that showHomeworkPages reads. The
                    // loading indicator is dismissed for every status, but pages are built only on
                    // status 0.
                    requestManager.loadHomeworkStatus(homeworksId, homeworks, new BaseRequest.ResultCallback() {
                        @Override
                        public void onResult(int status, String errorMsg) {
                            if (status == 0) {
                                showHomeworkPages();
                            }
                            UiHelper.dismissLoading();
                        }
                    });
                }
            }
        }
    }

    private void showHomeworkPages() {
        // The callback can arrive after the fragment is detached, and without an activity no
        // fragments can be instantiated.
        if (getActivity() == null) {
            return;
        }

        // With no class id list there is one page per returned homework, titled from each entry's
        // grade, class number and repeat value. Example: three entries give three pages and three
        // titles.
        if (classIds == null) {
            fragments = new Fragment[homeworks.size()];

            classNameList = new ArrayList<>();

            for (int i = 0; i < homeworks.size(); i++) {
                Bundle fragArgs = new Bundle();
                fragments[i] = Fragment.instantiate(getActivity(), HomeworkSubmissionStatusFragment.class.getName(), fragArgs);
                String className = CommonUtils.formatClassName(homeworks.get(i).getGrade(), homeworks.get(i).getClassnum(), homeworks.get(i).getRepeat());
                classNameList.add(className);
            }

            setupViewPager();
            // Only the current page is filled now; the others are filled by the page-change
            // listener when they are selected.
            int pos = viewPager.getCurrentItem();
            if (fragments != null && pos < fragments.length) {
                ((HomeworkSubmissionStatusFragment) fragments[pos]).setStatus(homeworks.get(pos), true);
            }
        } else {
            // With class ids, the page count follows the id list and titles come from the class
            // name argument. The fragments check builds the pager only on the first successful
            // load.
            if (fragments == null && classIds != null) {
                fragments = new Fragment[classIds.size()];

                for (int i = 0; i < fragments.length; i++) {
                    Bundle fragArgs = new Bundle();
                    fragments[i] = Fragment.instantiate(getActivity(), HomeworkSubmissionStatusFragment.class.getName(), fragArgs);
                }
                setupViewPager();
            }
            int pos = viewPager.getCurrentItem();
            if (fragments != null && pos < fragments.length) {
                ((HomeworkSubmissionStatusFragment) fragments[pos]).setStatus(homeworks.get(pos));
            }
        }

        // One page or none needs no tab strip. For example, a single homework hides the strip and
        // two show it.
        if (fragments == null || fragments.length == 1) {
            tabView.setVisibility(View.GONE);
        } else {
            tabView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_homework_detail_tabpager, container, false);
    }

    @Override
    public void bindViews(View view) {
        viewPager = (ToggleViewPager) view.findViewById(R.id.xthomeworkdetailtabpagerViewPager);
        tabView = (ClassStripTabView) view.findViewById(R.id.xthomeworkdetailtabpagerSimpleTabView);
    }

    @Override
    public void setupViews(View view) {}

    @Override
    public void onStart() {
        super.onStart();
        if (fragments != null && homeworks != null) {
            // Pages already exist but the pager has no adapter yet: attach it here
            if (viewPager != null && viewPager.getAdapter() == null) {
                setupViewPager();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are dropped with the view hierarchy, but fragments and homeworks stay, so
        // onStart can attach them to the next pager.
        viewPager = null;
        tabView = null;
    }

    private void setupViewPager() {
        // A fresh adapter is made on each call, over the current fragments array and title list.
        adapter = new HomeworkPagerAdapter(getFragmentManagerCompat(), fragments, classNameList);
        viewPager.setAdapter(adapter);

        tabView.setViewPager(viewPager);

        // Each call adds another listener, and each selection refreshes the chosen page from
        // homeworks at the same index.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) { }
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {}
            @Override
            public void onPageSelected(int index) {

                // refresh the selected page with its homework status
                if (fragments != null && index < fragments.length) {
                    ((HomeworkSubmissionStatusFragment) fragments[index]).setStatus(homeworks.get(index));
                } else {
                    ((HomeworkSubmissionStatusFragment) fragments[index]).setStatus(homeworks.get(index), true);
                }
            }});

        // Like showHomeworkPages, this hides the strip for a single page, but it never shows the
        // strip again.
        if (fragments.length == 1) {
            tabView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Fragment[] getAttachedFragments() {
        return fragments;
    }

    /**
     * Serves pages straight from the given array instead of the base adapter's own list, which is
     * passed as null.
     */
    private static class HomeworkPagerAdapter extends TabFragmentAdapter {

        private Fragment[] fragments;
        private List<String> titles;

        public HomeworkPagerAdapter(FragmentManager fm, Fragment[] fragments, List<String> titles) {
            super(fm, null);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments == null ? null : fragments[position];
        }

        @Override
        public int getCount() {
            // A null array yields zero pages, so the pager shows nothing.
            return fragments == null ? 0 : fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Missing titles give blank tab labels.
            return titles != null ? titles.get(position) : "";
        }
    }
}
