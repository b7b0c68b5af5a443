/*
 * Shows a paged grid of books with pull-to-refresh and load-more on scroll, capped at about 120
 * items. fetchGoods runs the request on a new thread, starting at offset 0 when resetting or at
 * the current list size otherwise, then on the main thread either replaces or appends goodsList
 * and updates the footer. hasMoreData is true once a short page or the cap shows the list is
 * complete; onBottomReached only fetches while it is false. Item taps open a book, package or
 * series screen depending on the item type.
 */
package com.app.fragment.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.app.R;
import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.activity.PackageDetailActivity;
import com.BriraRio.activity.SeriesDetailActivity;
import com.book.customerview.EndlessScrollListener;
import com.book.customerview.GoodsGridAdapter;
import com.book.customerview.GridViewWithHeaderAndFooter;
import com.book.customerview.ScrollLoadListener;
import com.book.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.book.customerview.pulltorefresh.PullToRefreshView;
import com.BriraRio.data.Goods;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotBooksFragment extends BaseBookStoreFragment {

    private View rootView;
    /**
     * Items requested per fetch: 42 on a tablet, 24 on a phone.
     */
    private int pageSize;
    private View footerView;
    private GridViewWithHeaderAndFooter gridView2;
    protected GoodsGridAdapter gridAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_bs_hot, container, false);
        initGrid();
        showUpdateFailure();
        return rootView;
    }

    private void initGrid() {
        pageSize = AppUtils.isTablet(context) ? 42 : 24;
        storeType = 2;
        footerView = View.inflate(context, R.layout.refresh_footer_layout, null);
        gridView2 = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridview_store);
        gridAdapter = new GoodsGridAdapter(goodsList, context, false);
        gridView2.addFooterView(footerView);
        gridView2.setAdapter(gridAdapter);
        // The shared gridAdapter wraps goodsList, so changes to goodsList followed by
        // notifyDataSetChanged update the grid.
        gridView2.setOnScrollListener(new ScrollLoadListener(true, true,
                new EndlessScrollListener() {
                    @Override
                    public void onBottomReached() {
                        // Fetches the next page only while hasMoreData is false and fewer than 120
                        // items are shown. On a tablet, pages of 42 reach 126 after three full
                        // pages, which then stops further loading.
                        if (!hasMoreData && gridAdapter.getGoodsList().size() < 120) {
                            fetchGoods(false);
                        }
                    }
                }
        ));
    }

    /**
     * Looks up the pull-to-refresh view and makes a pull reload from offset 0.
     */
    public void bindCallbacks() {
        pullToRefreshView = (PullToRefreshAdapterView)
                rootView.findViewById(R.id.grid_pull_to_refresh);
        pullToRefreshView.setLastUpdated(AppUtils.getCurrentDate());
        pullToRefreshView.setPullMode(0);
        pullToRefreshView.setOnHeaderRefreshListener(
                new PullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(PullToRefreshView<?> view) {
                        fetchGoods(true);
                    }
                });
    }

    /**
     * Called from onCreateView: wires pull-to-refresh and the grid's item click handling.
     */
    public void showUpdateFailure() {
        bindCallbacks();
        if (gridView2 != null)
            gridView2
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            AppUtils.handleItemClick(context);
                            // Taps during the one second after a tap are ignored, so a double tap
                            // opens one screen.
                            if (isLoading) {
                                return;
                            }
                            isLoading = true;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = false;
                                }
                            }, 1000);
                            Bundle bundle = new Bundle();
                            Goods mGoods = goodsList.get(position);
                            // The event label assumes three columns: position 7 becomes row 7 / 3
                            // + 1 = 3, column 7 % 3 + 1 = 2.
                            AnalyticsUtils.trackEvent(context,
                                    "StoreBookClick", "新书页" + (position / 3 + 1) + "行"
                                            + (position % 3 + 1) + "列:" + mGoods.getName());
                            String type = mGoods.getType();
                            Intent intent = new Intent();
                            // goods type: "goods" book, "bundle" package, "series" series
                            if (TextUtils.isEmpty(type) || type.equals("goods")) {
                                bundle.putInt("book_id", mGoods.getId());
                                intent.putExtras(bundle);
                                intent.setClass(context, BookDetailActivity.class);
                                intent.putExtra("BOOK_DETAIL_FROM", getPageName());
                                startActivity(intent);
                            } else if (type.equals("bundle") || mGoods.getIs_bundle() == 1) {
                                bundle.putInt("bundle_id", mGoods.getId());
                                bundle.putInt("goods_id", mGoods.getId());
                                intent.setClass(context, PackageDetailActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if (type.equals("series")) {
                                bundle.putInt("seriesid", mGoods.getId());
                                bundle.putString("series_logo_url",
                                        mGoods.getImage_url());
                                bundle.putInt("bundle_id", mGoods.getBundle_id());
                                bundle.putString("seriesname", mGoods.getName());
                                bundle.putString("content", mGoods.getDescription());
                                intent.putExtras(bundle);

                                intent.setClass(context, SeriesDetailActivity.class);
                                intent.putExtra("SERIES_DETAIL_FROM", getPageName());

                                startActivity(intent);
                            }
                        }
                    });
    }

    /**
     * With an empty list the fetch starts at offset 0.
     */
    public void loadIfEmpty() {
        if (goodsList.size() == 0) {
            onGoodsLoaded(goodsList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // storeType is set back to 2 on each resume.
        storeType = 2;
    }

    @Override
    protected void onGoodsLoaded(List<Goods> goods) {
        autoRefresh = true;
        fetchGoods(false);
    }

    /**
     * reset true replaces the list (used by pull-to-refresh); false appends the next page.
     */
    private void fetchGoods(final boolean reset) {
        new Thread() {
            @Override
            public void run() {
                final List<Goods> goods = new ArrayList<Goods>();
                try {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("key_param_time_zone", AppUtils.getTimeZone());
                    param.put("key_param_osl", AppUtils.getOsl(context));
                    // The offset is 0 when resetting or the current item count otherwise; on a
                    // phone after two pages it is 48. The list goods passed in here is the one
                    // appended afterward.
                    response = onlineUpdater.fetchGoodsModel(
                            param, allBrandLabel, isLoggedIn, categoryId, "-1", subCategoryId, reset ? 0 : goodsList.size(), pageSize, userId, 1, false, null, goods, "book");
                    UiHelper.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.getStatuscode().equals("0")) {
                                // On reset the list is emptied before appending; a short first
                                // page marks the list complete and drops the footer, a full page
                                // restores the footer if it had been removed.
                                if (reset) {
                                    goodsList.clear();
                                    if (goods.size() < pageSize) {
                                        hasMoreData = true;
                                        gridView2.removeFooterView(footerView);
                                    } else {
                                        hasMoreData = false;
                                        if (gridView2.getFooterViewCount() == 0)
                                            gridView2.addFooterView(footerView);
                                    }
                                }
                                goodsList.addAll(goods);
                                gridAdapter.notifyDataSetChanged();
                            } else {
                                UiHelper.showToast(context, response.getError());
                            }
                            // Applied after every response: fewer than pageSize items or exactly
                            // 120 marks the end, for example the fifth full phone page of 24
                            // reaches 120 and removes the footer.
                            if (goods.size() < pageSize || goodsList.size() == 120) {
                                hasMoreData = true;
                                gridView2.removeFooterView(footerView);
                            }
                            // Only a reset came from a pull, so only then is the refresh header
                            // closed.
                            if (reset) {
                                pullToRefreshView.onHeaderRefreshComplete("更新于:" + AppUtils.getCurrentDate());
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any exception from the request is reported as a network error on the main
                    // thread; the list is left unchanged.
                    UiHelper.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UiHelper.showToast(context, R.string.net_error);
                            if (reset) {
                                pullToRefreshView.onHeaderRefreshComplete("更新于:" + AppUtils.getCurrentDate());
                            }
                        }
                    });
                }
            }
        }.start();
    }

    public GoodsGridAdapter getAdapter() {
        return gridAdapter;
    }

    @Override
    public void onDataReset() {
        // Scrolls the grid back to its first item over 300 ms.
        AppUtils.smoothScrollToTop(gridView2, 300);
    }

    @Override
    public String getPageName() {
        return "新书页";
    }

}
