/*
 * Shows a paged grid of book results, either from a text search or from a filter, as chosen by the
 * fromWhere intent extra. The parent's onCreate calls readBooks, setupRecycler and
 * afterViewsReady, and then this class loads the first page with the default sort. requestBooks
 * rebuilds or extends the shared items list, which holds an optional empty-result header, the
 * books and a trailing footer. It also keeps the paging offset, hasMore and the current sort and
 * grade, which the two popup menus change before querying again. A scroll listener fetches later
 * pages and records the deepest visible position as an exposure count for analytics.
 */
package com.BriraRio.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torvovan.R;
import com.daldaro.app.AppSettings;
import com.BriraRio.data.BookSearchHeaderModel;
import com.BriraRio.data.BookSearchList;
import com.BriraRio.data.CategoryTag;
import com.BriraRio.data.FooterModel;
import com.BriraRio.data.Model;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.utils.AppUtils;
import com.book.utils.AnalyticsUtils;
import com.BriraRio.widget.ClickListener;
import com.BriraRio.xuetang.view.recycler.ImageLoadScrollListener;
import com.BriraRio.xuetang.view.recycler.LoadMoreListener;
import com.kongyu.project.ApkEditorLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookSearchDetailActivity extends BookSearchDetailSeriesActivity implements View.OnClickListener {

    private Context context = this;
    private BookSearchHeaderModel headerModel;
    private FooterModel footerModel;
    private LinearLayout sortLayout, ageLayout;
    private TextView selectedSortView, selectedAgeView;
    /**
     * 0 means a text search and 1 means a filter; readBooks rejects -1, and other values send no
     * book request at all.
     */
    private int fromWhere2; // 从哪个页面进入
    private int ageId; // 年级id，1 为全部
    /**
     * Load-more reuses this, so later pages use the same grade as the page before them.
     */
    private int requestAge = -1; // 最近一次请求使用的年级参数
    private PopupWindow popupWindow;
    /**
     * Sent as the offset of the next request and reset to 0 for a fresh load.
     */
    private int resultCount = 0; // 已加载的记录数量
    private final int pageSize = 30;
    private String params;
    private boolean hasMore = false;
    private int exposureCount = 0; // 书籍item曝光量
    private String sortType; // 排序
    /**
     * Stays 0 until the first response, so getPageName reports the empty-result name before then.
     */
    private int resultType; // 没有结果则为0，有结果则为1
    private View popupBgView;

    /**
     * Maps grade ids 1 to 11 to string resources. The keys are contiguous, so index i holds key i
     * + 1, which both loadResults and showAgeMenu rely on.
     */
    private final SparseIntArray ageNames = new SparseIntArray(10) {
        {
            put(1, R.string.all);
            put(2, R.string.kindergarten_1);
            put(3, R.string.kindergarten_2);
            put(4, R.string.kindergarten_3);
            put(5, R.string.grade_1);
            put(6, R.string.grade_2);
            put(7, R.string.grade_3);
            put(8, R.string.grade_4);
            put(9, R.string.grade_5);
            put(10, R.string.grade_6);
            put(11, R.string.grade_7);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate has already built the views and the recycler, so loadDefaultSort
        // can safely fill them.
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setBackVisible(true);
        // 初始化排序
        loadDefaultSort();
        // 已登录时请求用户信息
        loadUserInfo();
    }

    @Override
    protected void readBooks() {
        // 页面来源
        fromWhere2 = getIntent().getIntExtra("fromWhere", -1);
        // Must be copied before setupRecycler runs, because the adapter is built with the parent's
        // fromWhere.
        fromWhere = fromWhere2; // 初始化参数
        params = getIntent().getStringExtra("params");
        // 防错机制
        if (params == null || fromWhere2 == -1) {
            // Thrown during onCreate, so starting the page without params or fromWhere fails.
            throw new IllegalArgumentException("参数传递错误!!!");
        }
    }

    @Override
    protected void setupRecycler() {
        super.setupRecycler();
        setTitle(getIntent().getStringExtra("title"));
        // This override does not read the parent's books_list extra, so items start empty until
        // the first response.
        footerModel = new FooterModel();
        headerModel = new BookSearchHeaderModel();
        // 排序
        sortLayout = (LinearLayout) findViewById(R.id.sortItemLayout);
        ageLayout = (LinearLayout) findViewById(R.id.ageItemLayout);
        selectedSortView = (TextView) findViewById(R.id.selectedSortView);
        selectedAgeView = (TextView) findViewById(R.id.selectedAgeView);
        popupBgView = findViewById(R.id.popupBgView);

        sortLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
    }

    @Override
    protected void afterViewsReady() {
        super.afterViewsReady();
        recyclerView.addOnScrollListener(new ImageLoadScrollListener(true, true, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // hasMore is true only after a full page, so this stops paging after a short page
                // or a failure.
                if (hasMore) {
                    requestBooks(true, requestAge);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滚动时统计书籍item曝光量
                if (newState == 0) {
                    updateExposure();
                }
            }
        }));
    }

    /**
     * 已登录时请求用户信息
     */
    private void loadUserInfo() {
        if (getCurrentUser() != null) {
            // The callback hides both the loading indicator and error toasts, so a failure here is
            // silent.
            getApi().request(1, Urls.USER_INFO, RequestParams.buildUserTypeParams(getCurrentUser().getUserId(), "2"), Model.class, new RequestCallback(this).setShowLoading(false).setShowErrorToast(false));
        }
    }

    protected void loadDefaultSort() {
        sortType = "default"; // 默认
        loadResults(false);
    }

    /**
     * 加载搜索结果
     *
     * @param loadMore 是否为加载更多
     */
    private void loadResults(final boolean loadMore) {
        if (!loadMore) {
            resultCount = 0; // 重置已加载数量
            exposureCount = 0;
        }
        // 判断是通过什么而启动的该页面，也就是参数
        if (fromWhere2 == 1) {
            if (getCurrentUser() != null && !TextUtils.isEmpty(getCurrentUser().getUser_ages())) {
                getApi().fetchTagByBirthday(getCurrentUser().getUser_ages(), new RequestCallback<CategoryTag>(this) {
                    @Override
                    public void onSuccess(CategoryTag result) {
                        super.onSuccess(result);
                        if (result == null) {
                            ageId = 1;
                            requestBooks(loadMore, -1);
                        } else {
                            int id = AppUtils.toInt(result.getTagId());
                            // Ids outside 1 to 11 fall back to 1 ("all"). For example, a tag id
                            // "5" selects grade_1, while 0 or 12 selects 1.
                            ageId = (id > 0 && id <= ageNames.size()) ? id : 1;
                            // 更新年龄选择文本
                            selectedAgeView.setText(ageNames.get(ageId));
                            // 根据年级，请求书籍
                            requestBooks(loadMore, ageId);
                        }
                    }
                });
            } else { // 未登录或者未选择年级，那么传 age = -1
                ageId = 1;
                requestBooks(loadMore, -1);
            }
        } else { // 从搜索进入
            ageId = 1;
            requestBooks(loadMore, -1);
        }
    }


    /**
     * Requests one page of up to pageSize books at offset resultCount, using age as the grade
     * filter. The callback then rebuilds the list for a fresh load or appends to it for load-more.
     */
    private void requestBooks(final boolean loadMore, int age) {
        requestAge = age;
        if (!loadMore) {
            resultCount = 0; // 重新加载时从头请求
        }
        // The loading indicator is shown only for a fresh load, not for load-more.
        RequestCallback<BookSearchList> callback = new RequestCallback<BookSearchList>(this) {
            @Override
            public void onSuccess(BookSearchList response) {
                super.onSuccess(response);
                resultType = response.getResultype();
                List<BookSearchList.ResultBean> newItems = response.getResult();
                // A fresh load rebuilds the list. The header goes first only when the result type
                // is 0, the new books come next, and the footer is added last.
                if (!loadMore) {
                    items.clear();
                    if (resultType == 0) { // 如果是api返回空内容，添加“空”的header
                        items.add(headerModel);
                    }
                    // 从选择年级进入并且不为空时显示sortbar
                    if (fromWhere2 == 1 && resultType == 1) {
                        filterBar.setVisibility(View.VISIBLE);
                    }
                    items.addAll(newItems);
                    items.add(footerModel);
                    adapter.notifyDataSetChanged();
                    resultCount = newItems.size(); // 最新的item数量
                } else {
                    // 插入到footer之前
                    items.addAll(items.size() - 1, newItems);
                    adapter.notifyDataSetChanged();
                    resultCount += newItems.size(); // 总item数量累计
                }
                // More pages are assumed only when exactly pageSize (30) items arrive. For
                // example, 30 items give hasMore true and the footer spinner, while 12 give the
                // no-more text. An empty first page hides the header and blanks the footer.
                if (!loadMore && newItems.size() < 1) {
                    hasMore = false;
                    headerModel.setHide(true);
                    footerModel.setLoadMoreText("");
                    footerModel.setShowProgressBar(false);
                } else if (newItems.size() >= pageSize && newItems.size() <= pageSize) {
                    hasMore = true;
                    footerModel.setLoadMoreText(context.getString(R.string.xt_moment_loading));
                    footerModel.setShowProgressBar(true);
                } else {
                    hasMore = false;
                    footerModel.setLoadMoreText(context.getString(R.string.xt_moment_no_more_load));
                    footerModel.setShowProgressBar(false);
                }
                // 更新header和footer
                adapter.notifyItemChanged(0);
                adapter.notifyItemChanged(items.size() - 1);
                // Posting defers the exposure check until after the adapter change has been laid
                // out, so the visible positions match the new data.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateExposure();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                // Stops further load-more attempts until a fresh load succeeds.
                hasMore = false;
            }
        }.setShowLoading(!loadMore);

        // -1 is sent when no user is logged in.
        int userId = -1;
        if (getCurrentUser() != null) {
            userId = getCurrentUser().getUserId();
        }

        // 由搜索进来
        if (fromWhere2 == 0) {
            // Search mode sends the content string and an OS value from AppUtils, but no sort or
            // age.
            getApi().searchBooksByContent(params, userId, AppUtils.getOsl(context), pageSize, resultCount, callback);
        } else if (fromWhere2 == 1) {
            // Filter mode sends the current sortType and the given age.
            getApi().searchBooksByParameter(params, userId, sortType, age, pageSize, resultCount, callback);
        }
    }

    private void showPopup() {
        // A bitmap-less background draws nothing; it is paired with outside-touchable so that taps
        // outside the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        popupWindow.setOutsideTouchable(true);
        // On dismiss, both filter tabs lose their selected state and the dimming view is hidden
        // again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sortLayout.setSelected(false);
                ageLayout.setSelected(false);
                popupBgView.setVisibility(View.GONE);
            }
        });
        popupWindow.showAsDropDown(filterBar);
        popupBgView.setVisibility(View.VISIBLE);
    }

    private void showSortMenu() {
        final int[] titles = new int[]{R.string.search_result_sort_default, R.string.search_result_sort_time};
        ViewGroup menuView = (ViewGroup) View.inflate(this, R.layout.layout_search_result_sort_menu, null);
        // Takes a third of the screen width in landscape and the full width otherwise.
        int width = AppSettings.getInstance().isLandscape() ? AppSettings.getInstance().getScreenWidth() / 3 : ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is the item height times the number of child views, which are the rows of the
        // menu.
        popupWindow = new PopupWindow(menuView, width, getResources().getDimensionPixelOffset(R.dimen.popup_menu_item_height) * menuView.getChildCount(), true);
        showPopup();

        ClickListener listener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                int index = (Integer) v.getTag();
                if (index < titles.length) {
                    AnalyticsUtils.trackEvent(v.getContext(), getPageName() + " 页面刷新次数", "排序方式:更新时间");
                    AnalyticsUtils.trackEvent(v.getContext(), getPageName() + " 页面item曝光量", "曝光量:" + exposureCount);
                    trackFilterClick("排序", getString(titles[index]));
                    popupWindow.dismiss();
                    // Cleared so that the next tab tap builds a new popup.
                    popupWindow = null;
                    switch (index) {
                        case 0:
                            sortType = "default";
                            break;
                        case 1:
                            sortType = "time";
                            break;
                    }
                    selectedSortView.setText(titles[index]);
                    // Restarts from offset 0 with the current grade id; a sort change does not
                    // reuse requestAge.
                    requestBooks(false, ageId);
                }
            }
        };

        for (int i = 0; i < menuView.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) menuView.getChildAt(i);
            TextView textView = (TextView) child.findViewById(R.id.itemTitle);
            textView.setText(titles[i]);
            child.setTag(i);
            child.setOnClickListener(listener);
            // Highlights item 0 for "default" and item 1 for any other sort.
            if (sortType.equals("default")) {
                child.setSelected(i == 0);
            } else {
                child.setSelected(i == 1);
            }
        }
    }

    private void showAgeMenu() {
        TableLayout menuView = (TableLayout) View.inflate(this, R.layout.layout_search_result_age_menu, null);
        int width = AppSettings.getInstance().isLandscape() ? AppSettings.getInstance().getScreenWidth() / 3 : ViewGroup.LayoutParams.MATCH_PARENT;
        popupWindow = new PopupWindow(menuView, width, getResources().getDimensionPixelOffset(R.dimen.popup_menu_item_height) * menuView.getChildCount(), true);
        showPopup();

        ClickListener listener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The tag holds the grade id, which is the key in ageNames, not the cell position.
                ageId = (Integer) v.getTag();
                trackFilterClick("年级", getString(ageNames.get(ageId)));
                selectedAgeView.setText(ageNames.get(ageId));
                popupWindow.dismiss();
                popupWindow = null;
                requestBooks(false, ageId);
            }
        };

        for (int i = 0; i < menuView.getChildCount(); i++) {
            TableRow row = (TableRow) menuView.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Cells are numbered row by row. For example, with 4 cells per row, row 1 and cell
                // 2 give index 6, which is key 7 (grade_3). Cells past the 11 entries stay
                // unbound.
                int index = row.getChildCount() * i + j;
                if (index < ageNames.size()) {
                    ViewGroup child = (ViewGroup) row.getChildAt(j);
                    child.setTag(ageNames.keyAt(index));
                    child.setOnClickListener(listener);
                    TextView textView = (TextView) child.findViewById(R.id.itemTitle);
                    textView.setText(ageNames.valueAt(index));
                    // Highlights the cell whose id matches the current ageId.
                    child.setSelected(ageNames.keyAt(index) == ageId);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sortItemLayout:
                // The tab stays selected until the popup's dismiss listener clears it.
                v.setSelected(true);
                showSortMenu();
                break;
            case R.id.ageItemLayout:
                v.setSelected(true);
                showAgeMenu();
                break;
        }
    }

    protected String getPageName() {
        if (fromWhere2 == 0) { // 搜索
            // The name depends on both the entry mode and the last result type, so events sent at
            // different times can carry different names.
            return resultType == 0 ? "搜索结果landing页（结果集-空）" : "搜索结果landing页（结果集非空）";
        }
        return resultType == 0 ? "筛选结果landing页（结果集-空）" : "筛选结果landing页（结果集非空）";
    }

    private void updateExposure() {
        // Counts the positions up to the last visible one, header included. For example, if
        // position 9 is the last visible, this gives 10. Only the largest value seen is kept, and
        // it resets on a fresh load.
        int actualExpo = layoutManager.findLastVisibleItemPosition() + 1;
        if (exposureCount < actualExpo) {
            exposureCount = actualExpo;
        }
    }

    @Override
    public void onCoverClick(String seriesName) {
        // 封皮点击统计
        Map<String, String> map = new HashMap<>();
        map.put("系列/单本名称", seriesName);
        AnalyticsUtils.trackEvent(context, getPageName(), "封皮点击", map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start is tracked on each resume and paired with trackPageEnd in onPause.
        trackPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        trackPageEnd(getPageName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getApi() != null) {
            // Pending requests are cancelled before the final exposure count is sent.
            getApi().cancelAll();
        }
        // 页面item曝光量
        AnalyticsUtils.trackEvent(this, getPageName(), "曝光量:" + exposureCount);
    }

    @Override
    protected String getTrackingName() {
        return null;
    }

    private void trackFilterClick(String abtnName, String option) {
        String group = getIntent().getStringExtra("tag_group_name");
        // Sends an event only when the intent carries a tag group name and the page has a
        // non-empty title.
        if (!TextUtils.isEmpty(group) && !TextUtils.isEmpty(getTitle())) {
            Map<String, String> event = new HashMap<>();
            event.put("标签组", group);
            event.put("标签名", getTitle().toString());
            event.put("按钮名", abtnName);
            event.put("选项", option);
            AnalyticsUtils.trackEvent(activity, "书城分类标签结果页", "分类标签结果页按钮点击", event);
        }
    }
}
