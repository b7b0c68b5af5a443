/*
 * Shows a list of programs with an auto-scrolling ad banner above it, and fetches both over HTTP
 * once the fragment is attached. onViewCreated sets up the list and the adapter, then
 * bindCallbacks queues loadRunnable, which polls until isAdded() and calls showUpdateFailure to
 * fire loadAds and loadPrograms. The ads become a list header. Tablets get a Gallery advanced by
 * galleryRunnable on handler2, and other devices get a MyViewPager advanced by bannerRunnable on
 * bannerHandler, each with a row of dots marking the current ad. bannerCount holds the ad count
 * and tells onResume and onPause whether a timer must be restarted or stopped; a touch on either
 * banner pushes the next auto-advance back to ten seconds.
 */
package com.app.fragment.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.R;
import com.BriraRio.activity.MarketingActivity;
import com.BriraRio.activity.RecommendDetailActivity;
import com.BriraRio.activity.WebViewCmmnActivity;
import com.BriraRio.adapter.ProgramAdapter;
import com.daldaro.app.AppSettings;
import com.book.customerview.AdBannerAdapter;
import com.book.customerview.BannerAdapter;
import com.book.customerview.MyListView;
import com.book.customerview.MyViewPager;
import com.book.customerview.PagerScroller;
import com.BriraRio.data.AdvertisementList;
import com.BriraRio.data.Program;
import com.BriraRio.data.ProgramList;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BookstoreRecommendFragment extends BaseBookStoreFragment {

    private MyListView listView;
    private AdBannerAdapter adBannerAdapter;
    private BannerAdapter bannerAdapter;
    /**
     * Phone banner pager. It stays null on tablets, and once set it tells the phone branch of
     * loadAds that the header layout has already been inflated.
     */
    private MyViewPager bannerPager;
    private PagerScroller pagerScroller;
    private RequestManager httpClient;
    private View adHeaderView;
    /**
     * Tablet banner. It is non-null once the tablet header has been inflated, and loadAds checks
     * it before inflating again.
     */
    private Gallery adGallery;
    private LinearLayout dotLayout;

    /**
     * These lists are final and are refilled in place rather than replaced, so the references
     * handed to ProgramAdapter in initData stay the ones that loadPrograms fills.
     */
    private final List<Program> programs = new ArrayList<Program>();
    private final List<Program> previousPrograms = new ArrayList<Program>();
    /**
     * Cached ads. This is null until the first non-empty ad response; while it holds items,
     * loadAds sends no new request.
     */
    private List<AdvertisementList.Advertisement> ads;

    /**
     * Number of ads in the current banner. Auto-advance runs only when it is above one, both at
     * load time and in onResume and onPause; it stays 0 if no ads ever arrive.
     */
    private int bannerCount = 0;
    private ProgramAdapter programAdapter = null;
    /**
     * Carries both the load polling in loadRunnable and the tablet gallery timer, so
     * removeCallbacks calls here must name the specific runnable.
     */
    private Handler handler2 = new Handler();
    private boolean pendingLoad = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_view_bs_advance, viewGroup, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The list must exist before initData runs, because the queued loads later set the adapter
        // and add headers on listView.
        initListView(v);
        initData();
    }

    private void initListView(View v) {
        listView = (MyListView) v.findViewById(R.id.bsaListView);
        // Inflated with the inherited activity field, since getActivity may not be usable yet; the
        // blank footer pads the bottom of the list.
        View footer = activity.getLayoutInflater().inflate(R.layout.grid_store_blank, listView, false);
        listView.addFooterView(footer);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touches are never consumed here
                return false;
            }
        });
    }


    private void initData() {
        httpClient = new RequestManager(getActivity(), this);
        // Two columns on tablets and one otherwise. The adapter is built once here, before any
        // data arrives, and later only its list contents change.
        programAdapter = new ProgramAdapter(programs, AppSettings.getInstance().isTablet() ? 2 : 1, false, previousPrograms);
        // Must come after the adapter and the RequestManager exist, because the posted load uses
        // both.
        bindCallbacks();
    }

    private void loadAds() {
        // Skips the request when ads are already cached, so repeated calls to showUpdateFailure
        // only reload programs.
        if (ads == null || ads.size() <= 0) {
            // 请求广告信息
            httpClient.get(RequestParams.buildDivisionUrl("5"), AdvertisementList.class, new RequestCallback<AdvertisementList>(getSafeContext()) {
                @Override
                public void onSuccess(AdvertisementList advertisements) {
                    super.onSuccess(advertisements);
                    // A missing or empty ad list adds no header and leaves bannerCount at 0, so no
                    // banner timer ever starts.
                    if (advertisements.getAds() == null || advertisements.getAds().isEmpty()) {
                        return;
                    }
                    ads = advertisements.getAds();
                    // isTablet comes from the base class and picks between the Gallery header and
                    // the ViewPager header.
                    if (isTablet) {
                        if (adGallery != null) {
                            listView.removeHeaderView(adHeaderView);
                        } else {
                            // Falls back to the inherited activity field when the fragment has no
                            // activity at the time the response arrives.
                            if (getActivity() != null) {
                                adHeaderView = View.inflate(getActivity(), R.layout.img_ad, null);
                            } else {
                                adHeaderView = View.inflate(activity, R.layout.img_ad, null);
                            }
                            adGallery = (Gallery) adHeaderView.findViewById(R.id.cover_flow);
                            dotLayout = (LinearLayout) adHeaderView.findViewById(R.id.dot_layout);
                        }
                        // The third argument is fixed at 2 for the tablet adapter; its meaning
                        // lies inside AdBannerAdapter.
                        adBannerAdapter = new AdBannerAdapter(context, ads, 2);
                        adGallery.setAdapter(adBannerAdapter);

                        /**
                         * Opens the target of the clicked ad according to its type code
                         */
                        adGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                AppUtils.onBannerClick(context);
                                // Type codes 4 and 5 open RecommendDetailActivity, with 5 also
                                // passing "t"="true". Code 6 opens MarketingActivity with the
                                // share fields, and code 2 opens WebViewCmmnActivity with the ad
                                // description as the title. Any other code only reaches
                                // AppUtils.onBannerClick.
                                if (adBannerAdapter.getAd(i).getTypeCode() == 4) {

                                    // build Intent to RecommendDetailActivity
                                    Intent intent = new Intent(context, RecommendDetailActivity.class);
                                    // l is the adapter's row id for the clicked item, narrowed to
                                    // int and passed as the recommend id.
                                    intent.putExtra("recommend", (int) l);
                                    intent.putExtra("from_info", "推荐页Banner:" + adBannerAdapter.getAd(i).getTitle());
                                    intent.putExtra("recommendName", adBannerAdapter.getAd(i).getTitle());
                                    intent.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_RECOMMAND", true);
                                    MobclickAgent.onEvent(context, "store_ad", adBannerAdapter.getAd(i).getId() + "");
                                    startActivity(intent);
                                } else if (adBannerAdapter.getAd(i).getTypeCode() == 5) {

                                    // build Intent to RecommendDetailActivity
                                    Intent intent = new Intent(context, RecommendDetailActivity.class);

                                    intent.putExtra("recommend", (int) l);
                                    intent.putExtra("t", "true");
                                    intent.putExtra("from_info", "推荐页Banner:" + adBannerAdapter.getAd(i).getTitle());
                                    intent.putExtra("recommendName", adBannerAdapter.getAd(i).getTitle());
                                    intent.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_RECOMMAND", true);
                                    MobclickAgent.onEvent(context, "store_ad", adBannerAdapter.getAd(i).getId() + "");
                                    startActivity(intent);
                                } else if (adBannerAdapter.getAd(i).getTypeCode() == 6) {
                                    // Appends a user parameter when someone is logged in. For
                                    // example, user id 42 turns an external URL X into X&user=42;
                                    // with no user, the URL is passed unchanged.
                                    String cookie = "";
                                    if (user != null) {
                                        cookie = "&" + "user" + "=" + user.getUserId();
                                    }

                                    // build Intent to MarketingActivity
                                    Intent intent = new Intent(context, MarketingActivity.class);
                                    intent.putExtra("market_title", adBannerAdapter.getAd(i).getShareActiveTitle());
                                    intent.putExtra("market_intro", adBannerAdapter.getAd(i).getShareActiveIntro());
                                    intent.putExtra("market_top_title", adBannerAdapter.getAd(i).getActiveName());
                                    intent.putExtra("market_url", adBannerAdapter.getAd(i).getExternalUrl() + cookie);
                                    intent.putExtra("market_flag", adBannerAdapter.getAd(i).getShareFlag());
                                    startActivity(intent);
                                } else if (adBannerAdapter.getAd(i).getTypeCode() == 2) {

                                    Intent intent = new Intent(context, WebViewCmmnActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", adBannerAdapter.getAd(i).getDescription());
                                    bundle.putString("url", adBannerAdapter.getAd(i).getExternalUrl());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });

                        /**
                         * Restarts the auto-scroll delay when the user lifts a finger
                         */
                        adGallery.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                switch (motionEvent.getAction()) {
                                    // Only a finger lift reschedules the timer, at 10 s instead of
                                    // the usual 5 s. Returning false leaves the touch to the
                                    // Gallery for scrolling and clicks.
                                    case MotionEvent.ACTION_UP:
                                        handler2.removeCallbacks(galleryRunnable);
                                        handler2.postDelayed(galleryRunnable, 10000);
                                        break;
                                }
                                return false;
                            }
                        });

                        // Picks a start position that is an exact multiple of the ad count, so
                        // position % size lands on the first ad. With 4 ads: 1073741823 % 4 = 3,
                        // giving 1073741820, and 1073741820 % 4 = 0.
                        final int pos = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % ads.size();
                        adBannerAdapter.notifyDataSetChanged();
                        if (listView.getHeaderViewsCount() > 0) {
                            listView.removeHeaderView(bannerPager);
                        }
                        // Selecting with animation after notifyDataSetChanged makes sure the
                        // adapter already holds the new ads when the position is applied.
                        adGallery.setSelection(pos, true);
                        adGallery.setAnimationDuration(1000);
                        adGallery.setSoundEffectsEnabled(false);
                        // The header is added before the adapter is refreshed, so the list lays
                        // out the banner above the programs.
                        listView.addHeaderView(adHeaderView);
                        programAdapter.notifyDataSetChanged();

                        bannerCount = ads.size();
                        if (bannerCount > 1) {
                            handler2.removeCallbacks(galleryRunnable);
                            // The first advance comes after 5 s; later ones come from
                            // galleryRunnable reposting itself.
                            handler2.postDelayed(galleryRunnable, 5 * 1000);
                        }

                        /**
                         * Dot **************************************************
                         * Dynamically created
                         */
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                AppUtils.dpToPx(8.0F, context),
                                AppUtils.dpToPx(8.0F, context));
                        // Adds one 8 dp dot per ad. Dots after the first get an 8 dp left margin,
                        // so 3 ads give three dots spaced 8 dp apart.
                        for (int i = 0; i < ads.size(); i++) {
                            View dot = new View(context);
                            if (i > 0) {
                                layoutParams.setMargins(AppUtils.dpToPx(8.0F, context), 0, 0, 0);
                            }
                            dot.setLayoutParams(layoutParams);
                            dot.setBackgroundResource(R.drawable.circle_no_select);
                            dotLayout.addView(dot);
                        }

                        /**
                         * Highlight the dot of the selected item
                         */
                        dotLayout.getChildAt(adGallery.getSelectedItemPosition() % ads.size())
                                .setBackgroundResource(R.drawable.circle_select);

                        /**
                         * Gallery *****************************************************
                         * Set onItemSelected method
                         */
                        adGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Clears every dot, then highlights the one for i % size. With 4
                                // ads, position 1073741825 highlights dot 1.
                                for (int j = 0; j < ads.size(); j++) {
                                    dotLayout.getChildAt(j)
                                            .setBackgroundResource(R.drawable.circle_no_select);
                                }
                                dotLayout.getChildAt(i % ads.size())
                                        .setBackgroundResource(R.drawable.circle_select);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    } else {
                        if (listView.getHeaderViewsCount() > 0) {
                            listView.removeHeaderView(adHeaderView);
                        }
                        if (bannerPager != null) {
                            listView.removeHeaderView(adHeaderView);
                        } else {

                            // The inherited context field is used here, while the adapter below is
                            // built with getActivity().
                            adHeaderView = View.inflate(context, R.layout.discovery_title_img_layout, null);
                            bannerPager = (MyViewPager) adHeaderView.findViewById(R.id.cover_flow);
                            // A single ad cannot be swiped, which matches the timer and dots being
                            // skipped below for fewer than two ads.
                            if (ads.size() < 2) {
                                bannerPager.setScrollEnable(false);
                            }
                            // Sizes the banner to the full screen width and a third of it in
                            // height; for example, a 1080 px wide screen gives a 360 px tall
                            // banner.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
                            layoutParams.width = AppSettings.getInstance().getScreenWidth();
                            layoutParams.height = AppSettings.getInstance().getScreenWidth() / 3;
                            dotLayout = (LinearLayout) adHeaderView.findViewById(R.id.dot_layout);
                        }
                        bannerAdapter = new BannerAdapter(getActivity(), ads, "Recommend");
                        bannerPager.setAdapter(bannerAdapter);
                        // Swap in a custom scroller for page transitions
                        try {
                            // Replaces ViewPager's private scroller field by reflection, so that
                            // page changes run at PagerScroller's pace. If the field lookup or
                            // assignment throws, the stack trace is printed and the default
                            // scroller stays in place.
                            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                            mScroller.setAccessible(true);
                            pagerScroller = new PagerScroller(getActivity());
                            mScroller.set(bannerPager, pagerScroller);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bannerPager.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // When there are at least two ads, any touch cancels the pending
                                // advance so the page does not move under the finger, and a lift
                                // restarts it at 10 s. Returning false still lets the pager handle
                                // the swipe.
                                if (bannerCount >= 2) {
                                    bannerHandler.removeCallbacks(bannerRunnable);
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_UP:
                                            bannerHandler.postDelayed(bannerRunnable, 10000);
                                            break;
                                    }
                                }
                                return false;
                            }
                        });
                        // Same idea as the tablet start position. With 3 ads: 8350000 % 3 = 1,
                        // giving 8349999, which is 0 modulo 3, so the first ad shows and the dot
                        // math below starts at dot 0.
                        final int pos = 8350000 - 8350000 % ads.size();
                        bannerPager.setCurrentItem(pos, true);
                        listView.addHeaderView(adHeaderView);
                        bannerCount = ads.size();
                        // With one ad there are no dots, no page listener and no timer.
                        if (ads.size() > 1) {
                            bannerHandler.postDelayed(bannerRunnable, 5000);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    AppUtils.dpToPx(8.0F, context),
                                    AppUtils.dpToPx(8.0F, context));
                            for (int i = 0; i < ads.size(); i++) {
                                View dot = new View(context);
                                if (i > 0) {
                                    layoutParams.setMargins(AppUtils.dpToPx(8.0F, context), 0, 0, 0);
                                }
                                dot.setLayoutParams(layoutParams);
                                dot.setBackgroundResource(R.drawable.circle_no_select);
                                dotLayout.addView(dot);
                            }
                            dotLayout.getChildAt(bannerPager.getCurrentItem() % ads.size())
                                    .setBackgroundResource(R.drawable.circle_select);
                            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                @Override
                                public void onPageScrollStateChanged(int arg0) {
                                }

                                @Override
                                public void onPageScrolled(int arg0, float arg1, int arg2) {
                                }

                                @Override
                                public void onPageSelected(int i) {
                                    // Resets every dot and then highlights i % size, so the dots
                                    // stay in step however far the pager has moved from its start
                                    // position.
                                    for (int j = 0; j < ads.size(); j++) {
                                        dotLayout.getChildAt(j).setBackgroundResource(R.drawable.circle_no_select);
                                    }
                                    dotLayout.getChildAt(i % ads.size())
                                            .setBackgroundResource(R.drawable.circle_select);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    // Starts loading once the fragment is attached
    public void bindCallbacks() {
        // Posting defers the load to a later message-loop pass, where loadRunnable can check
        // isAdded() before any request is sent.
        handler2.post(loadRunnable);
    }

    /**
     * Loads ads and programs if no programs are shown yet
     */
    public synchronized void showUpdateFailure() {
        // Once programs hold anything, this returns without reloading ads or programs.
        if (programs.size() > 0) {
            return;
        }
        loadAds();
        loadPrograms();
    }

    private synchronized void loadPrograms() {
        // The first argument is fixed at 1 and is passed through to RequestManager.request as
        // given.
        getRequestManager().request(
                1,
                Urls.PROGRAM_LIST,
                RequestParams.buildUserIdMap(user.getUserId()),
                ProgramList.class,
                new RequestCallback<ProgramList>(getSafeContext()) {

                    @Override
                    public void onSuccess(ProgramList result) {
                        super.onSuccess(result);
                        // A null result or a null program list leaves the list and its current
                        // contents untouched.
                        if (result != null && result.getPrograms() != null) {
                            programs.clear();
                            // Splits the response: previous programs go to previousPrograms and
                            // all others to programs, which was cleared first.
                            for (Program p : result.getPrograms()) {
                                if (!p.isPrevious()) {
                                    programs.add(p);
                                } else {
                                    previousPrograms.add(p);
                                }
                            }
                            // Always adds one extra final entry whose second flag tells whether
                            // any previous programs exist; with no previous programs it is still
                            // added, with that flag false.
                            programs.add(Program.makePreviousEnter(true, previousPrograms.size() > 0));
                            // Setting the adapter again after headers may have been added makes
                            // the list rebuild with the refreshed lists, and scrolling to 0,0
                            // shows them from the top.
                            listView.setAdapter(programAdapter);
                            listView.scrollTo(0, 0);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // Toasts are shown only while the fragment still has an activity;
                        // setShowErrorToast(false) below turns off the callback's own error toast,
                        // so this method picks the message.
                        if (getActivity() != null) {
                            switch (errorNo) {
                                // -999 gets the generic network error string. Other codes show the
                                // server's message only when it is non-empty, so an empty message
                                // shows nothing.
                                case -999:
                                    ToastUtils.show(context, R.string.network_error);
                                    break;
                                default:
                                    if (!TextUtils.isEmpty(strMsg)) {
                                        ToastUtils.show(context, strMsg);
                                    }
                                    break;
                            }
                        }
                    }

                }.setShowErrorToast(false)
        );
    }

    /**
     * Timers that auto-advance the banners
     */
    public Handler bannerHandler = new Handler();
    public Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            // Moves one page forward with animation and reposts itself every 5 s. The loop stops
            // only when removeCallbacks runs, from a touch or from onPause.
            int currentItem = bannerPager.getCurrentItem();
            bannerPager.setCurrentItem(currentItem + 1, true);
            bannerHandler.postDelayed(bannerRunnable, 5000);
        }
    };

    private Runnable galleryRunnable = new Runnable() {
        @Override
        public void run() {
            // Fakes a right D-pad key press so the Gallery scrolls one item, using the 1000
            // animation duration set in loadAds.
            adGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            handler2.postDelayed(this, 5 * 1000);
        }
    };

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Retries every 200 ms until the fragment is attached, because the requests need
            // getSafeContext and user from an attached fragment.
            if (!isAdded()) {
                handler2.postDelayed(this, 200);
            } else {
                showUpdateFailure();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Lets the tablet banner adapter free what it holds; the phone BannerAdapter has no
        // matching call here.
        if (adBannerAdapter != null) {
            adBannerAdapter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Restarts only the timer for this device's banner, and only when there is more than one
        // ad.
        if (bannerCount > 1) {
            if (isTablet) {
                handler2.postDelayed(galleryRunnable, 5000);
            } else {
                bannerHandler.postDelayed(bannerRunnable, 5000);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the device's banner timer while the fragment is paused, so it does not run in the
        // background.
        if (bannerCount > 1) {
            if (isTablet) {
                handler2.removeCallbacks(galleryRunnable);
            } else {
                bannerHandler.removeCallbacks(bannerRunnable);
            }
        }
        super.onPause();
    }

    @Override
    public void onFilterChanged() {
        // A filter change only redraws the current lists; nothing is fetched again.
        programAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataReset() {
        // Scrolls the list back to the top, passing 300 to AppUtils.scrollToTop.
        AppUtils.scrollToTop(listView, 300);
    }

    @Override
    public String getPageName() {
        // Fixed page name returned to the base class.
        return "闯关页";
    }
}
