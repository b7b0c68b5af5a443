/*
 * Lists limited-free or free goods in a paged grid fed by BookstoreClient. The first page loads at
 * creation, and the next page loads when scrolling reaches the bottom, until a short page marks
 * the end. Pull-to-refresh reloads from offset 0. Every load runs on its own thread behind the
 * isLoading flag, then applies its result to the shared goodsList and the adapter through the main
 * handler. Tapping an item opens its book detail screen and logs an analytics event, and a session
 * starts in onStart and ends in onStop.
 */
package com.BriraRio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.daldaro.app.MainApplication;
import com.book.customerview.EndlessScrollListener;
import com.book.customerview.GoodsFreeAdapter;
import com.book.customerview.GridViewWithHeaderAndFooter;
import com.book.customerview.ScrollLoadListener;
import com.book.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.book.customerview.pulltorefresh.PullToRefreshView;
import com.BriraRio.data.GoodsLimitFree;
import com.BriraRio.data.LimitedFree;
import com.BriraRio.data.User;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 更多限免
 */
public class MoreFreeActivity extends BaseStoreActivity implements PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Static, so it holds the root view of the most recently created instance.
	 */
	public static View popRootView;
	private PullToRefreshAdapterView refreshView;
	private GridViewWithHeaderAndFooter gridView;
	private GoodsFreeAdapter adapter;
	private List<GoodsLimitFree> goodsList = new ArrayList<>();
	private View footerView;
	private TextView titleView;
	private String fromInfo;
	/**
	 * isLoading is set on a worker thread and cleared on the main thread. isLastPage turns true
	 * when a page comes back shorter than pageSize.
	 */
	private boolean isLoading, isLastPage;

	private BookstoreClient dataService;
	private int pageSize;
	/**
	 * Read from the queyFlg extra, default 2. A value of 2 sends the _lim paging keys; any other
	 * value sends the _fre keys.
	 */
	private int queryFlag;
	private final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		AppUtils.initWindow(this);
		setContentView(R.layout.activity_recommend_detail);
		ApkEditorLoader.load(this);
		// initViews creates the grid and footer that initList uses, so it must come first, and
		// loading starts only after both.
		initViews();
		initList();
		loadFirstPage();
	}

	private void initList() {
		// 42 items per page on tablets, 24 otherwise; a page shorter than this marks the last one.
		pageSize = AppUtils.isTablet(this) ? 42 : 24;
		Intent intent = getIntent();
		fromInfo = intent.getStringExtra("from_info");
		queryFlag = intent.getIntExtra("queyFlg", 2);
		adapter = new GoodsFreeAdapter(goodsList, this);
		gridView.addFooterView(footerView);
		gridView.setAdapter(adapter);
		dataService = new BookstoreClient(this);
		UiHelper.applyTextStyle(titleView);
		gridView.setOnScrollListener(new ScrollLoadListener(true, true, new EndlessScrollListener() {
			@Override
			public void onBottomReached() {
				// Reaching the bottom asks for the next page only while more pages remain.
				// loadGoods itself skips the call if a load is already running.
				if (!isLastPage) {
					loadGoods(false);
				}
			}
		}));
	}

	private void initViews() {
		popRootView = findViewById(R.id.root_series_pop);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(getIntent().getStringExtra("title"));
		refreshView = (PullToRefreshAdapterView) findViewById(R.id.swipe_refresh);
		refreshView.setOnHeaderRefreshListener(this);
		// The pull header shows today's date in yyyy-MM-dd form.
		refreshView.setLastUpdated(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
		refreshView.setPullMode(0);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview_store);
		footerView = View.inflate(this, R.layout.refresh_footer_layout, null);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond the list size belong to the footer and are ignored.
				if (position < goodsList.size()) {
					AppUtils.playClickSound(MoreFreeActivity.this);
					GoodsLimitFree goodsLimitFree = goodsList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("book_id", goodsLimitFree.getId());
					bundle.putInt("is_vip_goods", goodsLimitFree.getBookVipState());
					intent.putExtras(bundle);
					intent.setClass(context, BookDetailActivity.class);
					intent.putExtra("BOOK_DETAIL_FROM", getPageTitle());
					startActivity(intent);

					// The analytics event gets the current grid title and the tapped book's name.
					Map<String, String> dimensionMap = new HashMap<>();

					dimensionMap.put("组合栏", titleView.getText().toString());
					dimensionMap.put("书籍", goodsLimitFree.getName());
					AnalyticsUtils.trackEvent(activity, "书城免费页组合下书籍列表页", "书城组合内书籍点击量", dimensionMap);
				}
			}
		});

		((ImageView) findViewById(R.id.btn_exit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playClickSound(MoreFreeActivity.this);
				finish();
			}
		});

		AppUtils.setOnLayoutReadyListener((RelativeLayout) findViewById(R.id.relative_top), new AppUtils.OnLayoutReadyListener() {
			@Override
			public void onLayoutReady() {
				// Once the top bar is laid out, the grid is scrolled to its top.
				AppUtils.scrollToTop(gridView, 300);
			}
		});
	}

	private void loadFirstPage() {
		// loadGoods starts its own thread, so this outer thread only adds one more hop.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadGoods(false);
			}
		}).start();
	}

	private void loadGoods(final boolean refresh) {
		new Thread() {
			@Override
			public void run() {
				if (!isLoading) {
					isLoading = true;
					Map<String, Object> map = new HashMap<>();
					// A refresh starts again at 0; otherwise paging continues from the items
					// already held, e.g. offset 48 after two phone pages of 24.
					int offset = refresh ? 0 : goodsList.size();
					if (queryFlag == 2) {
						map.put("offset_lim", offset);
						map.put("limit_lim", pageSize);
					} else {
						map.put("offset_fre", offset);
						map.put("limit_fre", pageSize);
					}

					map.put("queyFlg", queryFlag);
					map.put("key_param_time_zone", AppUtils.getTimeZone());
					map.put("key_param_osl", AppUtils.getOsLanguage(getApplicationContext()));
					User user = getCurrentUser();
					// user_id is sent only for a signed-in user.
					if (user != null) {
						map.put("user_id", user.getUserId());
					}

					// A blocking network call, kept on this worker thread.
					final LimitedFree limitedFree = dataService.fetchLimitedFree(map);
					UiHelper.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Cleared before the result is handled, so the next scroll or refresh
							// can start a load.
							isLoading = false;
							// Status "0" means success. Any other status shows the server's error
							// text and leaves the list as it is.
							if (limitedFree.getStatuscode().equals("0")) {
								if (refresh) {
									// The list is cleared only after a successful response, so a
									// failed refresh keeps the old items.
									goodsList.clear();
								}
								// The free list is used when it has items, and the limited list
								// only when the free list is null or empty. If both are empty,
								// nothing is added and isLastPage keeps its value.
								if (limitedFree.getGoodsFrees() != null && limitedFree.getGoodsFrees().size() != 0) {
									goodsList.addAll(limitedFree.getGoodsFrees());
									// A short page ends paging and removes the footer: with
									// pageSize 24, a page of 10 sets isLastPage.
									if (limitedFree.getGoodsFrees().size() < pageSize) {
										isLastPage = true;
										gridView.removeFooterView(footerView);
									} else {
										isLastPage = false;
										// A full page brings the footer back if an earlier short
										// page removed it.
										if (gridView.getFooterViewCount() == 0)
											gridView.addFooterView(footerView);
									}
								} else if (limitedFree.getGoodsLimits() != null && limitedFree.getGoodsLimits().size() != 0) {
									goodsList.addAll(limitedFree.getGoodsLimits());
									if (limitedFree.getGoodsLimits().size() < pageSize) {
										isLastPage = true;
										gridView.removeFooterView(footerView);
									} else {
										isLastPage = false;
										if (gridView.getFooterViewCount() == 0)
											gridView.addFooterView(footerView);
									}
								}
								adapter.notifyDataSetChanged();

							} else {
								UiHelper.showToast(MoreFreeActivity.this, limitedFree.getError());
							}
							// The refresh header is completed on success and on error alike.
							if (refresh) {
								refreshView.onHeaderRefreshComplete();
							}
						}
					});
				} else if (refresh) {
					// A refresh that arrives while a load is running sends no request. Its header
					// is still completed, so it does not stay spinning.
					UiHelper.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							refreshView.onHeaderRefreshComplete();
						}
					});
				}
			}
		}.start();
	}

	@Override
	protected void onStart() {
		// The application session begins here and ends in onStop.
		super.onStart();
		((MainApplication) getApplication()).beginSession();
	}

	@Override
	protected void onStop() {
		super.onStop();
		((MainApplication) getApplication()).endSession();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView<?> view) {
		// Pull-to-refresh reloads the first page and replaces the list on success.
		loadGoods(true);
	}

	@Override
	protected String getPageTitle() {
		// Also passed to the book detail screen as BOOK_DETAIL_FROM.
		return "更多限免页";
	}
}
