/*
 * Shows a list of free and limited-time-free books with an optional advertisement banner above it,
 * loading both in parallel. loadData starts a worker thread that calls fetchFreeBooks, which
 * replaces limitedFree and posts a rebuild of the list adapter to the main thread;
 * loadAdvertisements runs a separate request that builds or reuses the banner header. loadingCount
 * counts outstanding loads so showUpdateFailure can decide whether the loading view is still
 * needed. A local sign-in broadcast clears the cached lists and reloads through bindCallbacks, and
 * the banner's auto-scroll follows the fragment's resume, pause and visibility.
 */
package com.app.fragment.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.R;
import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.adapter.RecommendListAdapter;
import com.daldaro.app.AppSettings;
import com.book.customerview.GroupAdapter;
import com.book.customerview.MyListView;
import com.book.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.book.customerview.pulltorefresh.PullToRefreshView;
import com.BriraRio.data.AdvertisementList;
import com.BriraRio.data.GoodsLimitFree;
import com.BriraRio.data.LimitedFree;
import com.BriraRio.data.User;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestParams;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.BriraRio.widget.BannerPagerAdapter;
import com.BriraRio.widget.CircleIndicatorView;
import com.BriraRio.widget.LoopViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FreeBooksFragment extends BaseBookStoreFragment {

    private View rootView;
    private MyListView freeListView;

    /**
     * Registered by bindCallbacks and unregistered in onDestroy; it only reacts to the sign-in
     * success action.
     */
    private BroadcastReceiver signInReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent.getAction().equals("com.BriraRio.signin.success")) {
                // Resetting isRefreshing and emptying both lists makes the guard in bindCallbacks
                // pass, so the list is fetched again for the newly signed-in user.
                isRefreshing = false;
                limitedFree.getGoodsFrees().clear();
                limitedFree.getGoodsLimits().clear();
                bindCallbacks();
            }
        }
    };
    /**
     * Number of loads still running: the worker thread in loadData and each advertisement request
     * add one, and each completion subtracts one; showUpdateFailure only considers showing the
     * loading view at zero.
     */
    private int loadingCount;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_bs_free_new, container, false);
        initFields();
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerPager != null) {
            bannerPager.startAutoScroll();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (bannerPager != null) {
            if (isVisibleToUser) {
                bannerPager.startAutoScroll();
            } else {
                bannerPager.stopAutoScroll();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in bindCallbacks so the receiver does not outlive the
        // fragment.
        LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(signInReceiver);
        super.onDestroy();
    }

    private void initFields() {
        storeType = 8;
    }

    private void initViews() {
        freeListView = (MyListView) rootView.findViewById(R.id.new_store_list);
        // A blank footer is added under the last row of the list.
        View blankView = activity.getLayoutInflater().inflate(
                R.layout.grid_store_blank, freeListView, false);
        freeListView.addFooterView(blankView);

        // Starts over the empty LimitedFree field; fetchFreeBooks later replaces both the data and
        // this adapter.
        freeAdapter = new GroupAdapter(context, limitedFree);

        refreshView = (PullToRefreshAdapterView) rootView.findViewById(R.id.swipe_refresh);
        if (refreshView != null) {
            refreshView.setOnHeaderRefreshListener(headerRefreshListener);
            refreshView.setLastUpdated(new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault()).format(new Date()));
            refreshView.setPullMode(0);
        }

        freeAdapter.setListener(goodsClickListener);
    }

    /**
     * Loads only if no fetch has succeeded yet (isRefreshing false) or both goods lists are empty.
     * Because && binds tighter than ||, a successful earlier fetch that returned nothing still
     * triggers a reload.
     */
    public void bindCallbacks() {
        if (!isRefreshing
                || limitedFree.getGoodsFrees().size() == 0 && limitedFree.getGoodsLimits().size() == 0) {
            loadData(true);
            IntentFilter intentFilter = new IntentFilter("com.BriraRio.signin.success");
            // Unregistering first means repeated calls leave at most one registration of the
            // receiver.
            LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(signInReceiver);
            LocalBroadcastManager.getInstance(
                    getSafeContext()).registerReceiver(
                    signInReceiver, intentFilter);
        }
    }

    /**
     * Called with force true from bindCallbacks and false from pull-to-refresh, so a pull reloads
     * the book lists but never the banner.
     */
    protected void loadData(boolean force) {
        autoRefresh = true;
        loadingCount++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchFreeBooks();
                // Posted after fetchFreeBooks has queued its own UI update, so on the main thread
                // the adapter is rebuilt before loadingCount drops and showUpdateFailure reads the
                // new lists.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingCount--;
                        showUpdateFailure();
                        // initFields sets storeType to 8, so this assignment only happens if
                        // storeType has since been changed to 0.
                        if (storeType == 0) {
                            freeListView.setAdapter(freeAdapter);
                        }
                    }
                });
            }
        }).start();
        // Advertisements are requested only on a forced load and only while none have been stored
        // yet.
        if (force && (advertisements == null || advertisements.size() <= 0)) {
            loadAdvertisements();
        }
    }

    /**
     * Runs on the worker thread from loadData: builds the request and calls onlineUpdater
     * synchronously, then hands the result to the main thread.
     */
    private void fetchFreeBooks() {
        int limit;
        // The same page size is used for both lists: 42 items on a tablet, 24 on a phone, each
        // from offset 0.
        if (AppSettings.getInstance().isTablet()) {
            limit = 42;
        } else {
            limit = 24;
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("offset_lim", "0");
        param.put("limit_lim", limit + "");
        param.put("offset_fre", "0");
        param.put("limit_fre", limit + "");
        param.put("queyFlg", "1");
        param.put("key_param_time_zone", AppUtils.getTimeZone());
        param.put("key_param_osl", AppUtils.getOsl(context));
        User currentUser = loadCurrentUser();
        // user_id is sent only for a signed-in user, which lets the sign-in broadcast produce a
        // different result.
        if (currentUser != null) {
            param.put("user_id", currentUser.getUserId());
        }
        // limitedFree is replaced here on the worker thread before the UI runnable reads it.
        limitedFree = onlineUpdater.fetchLimitedFree(param);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Status code "0" means success. Setting isRefreshing stops later bindCallbacks
                // calls from refetching while the lists are non-empty.
                if (limitedFree.getStatuscode().equals("0")) {
                    isRefreshing = true;
                    freeAdapter = new GroupAdapter(context, limitedFree);
                    freeListView.setAdapter(freeAdapter);
                    freeListView.scrollTo(0, 0);
                    freeAdapter.setListener(goodsClickListener);
                    refreshView.onHeaderRefreshComplete();
                } else {
                    // On failure the old adapter stays, the refresh header is closed with today's
                    // date, and a network-error toast is shown.
                    refreshView.onHeaderRefreshComplete("更新于:"
                            + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            .format(new Date()));
                    UiHelper.showToast(context, R.string.net_error);
                }
            }
        });


    }

    /**
     * Asynchronous request for the banner ads; each callback path undoes the increment made here.
     */
    private void loadAdvertisements() {
        loadingCount++;
        getRequestManager().get(RequestParams.buildDivisionUrl("2"), AdvertisementList.class, new RequestCallback<AdvertisementList>(getSafeContext()) {
            @Override
            public void onSuccess(AdvertisementList response) {
                super.onSuccess(response);
                loadingCount--;
                // An empty or missing ad list leaves advertisements unchanged, so this and later
                // forced loads keep requesting ads.
                if (response.getAds() == null || response.getAds().isEmpty()) {
                    return;
                }
                advertisements = response.getAds();
                if (freeListView.getHeaderViewsCount() > 0) {
                    //先移除HeaderView再AddHeaderView
                    freeListView.removeHeaderView(bannerView);
                }
                // On a tablet the banner keeps a 505:128 shape based on the ad_height dimension;
                // for example ad_height of 256 px gives a width of 256 / 128 × 505 = 1010.
                int bannerWidth = AppSettings.getInstance().getScreenWidth();
                if (AppSettings.getInstance().isTablet()) {
                    bannerWidth = (int) (getSafeContext().getResources().getDimensionPixelOffset(R.dimen.ad_height) / 128.0F * 505.0F);
                }
                // The banner view is created once and reused; later responses only detach it
                // before re-adding it.
                if (bannerPager != null) {
                    freeListView.removeHeaderView(bannerView);
                } else {
                    bannerView = View.inflate(context, R.layout.layout_banner, null);
                    bannerPager = (LoopViewPager) bannerView.findViewById(R.id.cover_flow);
                    bannerIndicator = (CircleIndicatorView) bannerView.findViewById(R.id.bannerIndicatorView);
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
                    lParams.width = AppSettings.getInstance().getScreenWidth();
                    // Height follows the same 505:128 ratio, for example a bannerWidth of 1010
                    // gives 1010 × 128 / 505 = 256 px, while the view width is always the screen
                    // width.
                    lParams.height = (int) (bannerWidth * 128 / 505F);
                }
                List<String> urls = new ArrayList<String>();
                for (AdvertisementList.Advertisement advertisement : advertisements) {
                    urls.add(advertisement.getImageUrl());
                }
                bannerAdapter = new BannerPagerAdapter(urls);
                // Clicks on banner pages are handled by a RecommendListAdapter built over the same
                // advertisements.
                bannerAdapter.setClickHandler(new RecommendListAdapter(advertisements, 1));
                bannerPager.setAdapterWithItemWidth(bannerAdapter, bannerWidth);
                bannerPager.setAutoScrollDuration(5000L);
                bannerIndicator.setIndicatorDrawables(R.drawable.circle_select, R.drawable.circle_no_select);
                bannerIndicator.setViewPager(bannerPager);
                // The adapter is set again after the header is added, so the list shows the banner
                // together with the current book adapter.
                freeListView.addHeaderView(bannerView);
                freeListView.setAdapter(freeAdapter);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                loadingCount--;
                // A failed ad request can end the last outstanding load, so the loading view is
                // re-evaluated here.
                showUpdateFailure();
            }
        });
    }

    /**
     * Shows the loading view only when nothing is still loading, no ads were stored and both book
     * lists are empty; any other state hides it.
     */
    public void showUpdateFailure() {
        if (loadingCount == 0 && advertisements == null && limitedFree.getGoodsFrees().size() == 0 && limitedFree.getGoodsLimits().size() == 0) {
            setLoadingVisibility(View.VISIBLE);
        } else {
            setLoadingVisibility(View.GONE);
        }
    }

    @Override
    public void onDataReset() {
        AppUtils.smoothScrollToTop(freeListView, 300);
    }

    @Override
    public String getPageName() {
        return "书城免费页";
    }

    /**
     * Stays null until an ad response with at least one entry arrives; showUpdateFailure and
     * loadData both test this.
     */
    private List<AdvertisementList.Advertisement> advertisements;
    private CircleIndicatorView bannerIndicator;
    private LoopViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private View bannerView;
    protected PullToRefreshAdapterView refreshView;
    protected LimitedFree limitedFree = new LimitedFree();
    protected GroupAdapter freeAdapter = null;

    PullToRefreshView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView<?> view) {
            // A pull reloads the book lists without the advertisement request.
            loadData(false);
        }
    };

    GroupAdapter.GoodsClickListener goodsClickListener = new GroupAdapter.GoodsClickListener() {
        @Override
        public void onGoodsClick(GoodsLimitFree goods) {
            // isLoading is cleared one second after a tap, so taps in that second are ignored and
            // open at most one detail screen.
            if (isLoading) {
                return;
            }
            isLoading = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                }
            }, 1000L);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("book_id", goods.getId());
            bundle.putInt("is_vip_goods", goods.getBookVipState());
            intent.putExtras(bundle);
            intent.setClass(context, BookDetailActivity.class);
            intent.putExtra("BOOK_DETAIL_FROM", getPageName());
            startActivity(intent);
        }
    };

}
