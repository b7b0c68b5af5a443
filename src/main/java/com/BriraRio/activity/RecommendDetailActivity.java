/*
 * Shows a paged grid of goods in one of two modes, chosen by whether the launching intent carries
 * a "key" bundle. Without it, goods come from a recommendation id, with a combination's goods
 * appended when the "t" extra is "true". With it, goods come from the publisher named in that
 * bundle, and the title is replaced by the fetched publisher name. Network calls run on new
 * threads and post results to UiHelper.mainHandler, where goodsList is changed and updateView
 * runs, while the shared fields loading, hasMore and loadStatus carry state between the workers,
 * scroll loading, pull-to-refresh and the footer.
 */
package com.BriraRio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bookstore.R;
import com.daldaro.app.MainApplication;
import com.book.customerview.BasePopup;
import com.book.customerview.EndlessScrollListener;
import com.book.customerview.GoodsGridAdapter;
import com.book.customerview.GridViewWithHeaderAndFooter;
import com.book.customerview.ScrollLoadListener;
import com.book.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.book.customerview.pulltorefresh.PullToRefreshView;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BookLabel;
import com.BriraRio.data.Combination;
import com.BriraRio.data.Goods;
import com.BriraRio.data.Recommend;
import com.BriraRio.data.SeriesInfo;
import com.BriraRio.data.User;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class RecommendDetailActivity extends BaseStoreActivity implements
		PullToRefreshView.OnHeaderRefreshListener {
	// Context，系统保留，其作用是：运行新应用程序、打开一个activity、广播意图，等等
	private final Context context = this;
	/**
	 * Backing list shared with goodsAdapter and the item click handler; only runnables posted to
	 * the main handler change it.
	 */
	private final List<Goods> goodsList = new ArrayList<Goods>();
	/**
	 * Static, so it holds the view of the most recently created instance.
	 */
	public static View rootSeriesPop;
	private TextView titleView;
	private PullToRefreshAdapterView refreshView;
	private GridViewWithHeaderAndFooter gridView;
	private GoodsGridAdapter goodsAdapter;
	private View footerView;
	private BookstoreClient storeApi;
	private int userId;
	private BookLabel bookLabel;
	/**
	 * 是否正在加载
	 */
	private boolean loading;
	/**
	 * Set by each load from whether the returned page was full (size >= pageSize, which initViews
	 * sets to 42 on tablets and 24 otherwise); the bottom-reached handler clears it before
	 * requesting the next page.
	 */
	private boolean hasMore = false;
	// 每页的书籍数
	private int pageSize;
	/**
	 * Recommendation mode sets 0 or 2 from whether the result is null; publisher mode stores the
	 * return code of fetchGoodsListWithParams.
	 */
	private int loadStatus;// 加载书籍的状态，如果loadStatus=0，则为正常结束，否则为联网出错
	private int recommendId;
	/**
	 * Read from the "t" extra; only the exact string "true" enables the combination fetch, while
	 * null or any other value does not.
	 */
	private String combinedFlag;// 是否为combined推荐组
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale
			.getDefault());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		AppUtils.setupWindow(this);// 设置窗口
		setContentView(R.layout.activity_recommend_detail);
		ApkEditorLoader.load(this);
		initViews();// 初始化控件
		initData();// 初始化数据
		
		// Recommendation mode starts loading here; in publisher mode initData has already started
		// loadBooks, which does nothing when the bundle is absent.
		if(getIntent().getBundleExtra("key") == null){
			loadRecommendAsync();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing.
		recommendId = intent.getIntExtra("recommend", 0);

		// The adapter reads goodsList itself, so notifyDataSetChanged after a list change is
		// enough to redraw the grid.
		goodsAdapter = new GoodsGridAdapter(goodsList, this, false);
		combinedFlag = intent.getStringExtra("t");

		// gridView is assigned in initViews, so that method must run before this one.
		gridView.setAdapter(goodsAdapter);

		storeApi = new BookstoreClient(getApplicationContext());
		UserDbManager dbManager = new UserDbManager(getApplicationContext());
		User user = dbManager.getCurrentUser();
		// Captured once and sent with every request this screen makes.
		userId = user.getUserId();
		UiHelper.applyTextStyle(titleView);
		//滑动加载监听
		gridView.setOnScrollListener(new ScrollLoadListener(true, true,
				new EndlessScrollListener() {
					@Override
					public void onBottomReached() {
						// In recommendation mode a page is requested only after a full page, and
						// hasMore is cleared first so repeated bottom events start one request;
						// publisher mode calls loadBooks each time and relies on its loading
						// check.
						if (getIntent().getBundleExtra("key") == null) {
							if (hasMore) {
								hasMore = false;
								loadRecommend(true);
							}
						} else {
							loadBooks(false);
						}
					}
				}));
		// Label with id 9999 passed as the category to the publisher goods query.
		bookLabel = new BookLabel();
		bookLabel.setId(9999);
		bookLabel.setName("全部品牌");
		// Returns at once unless the intent has a "key" bundle.
		loadBooks(false);
	}

	/** 初始化控件 */
	private void initViews() {
		// 设置每一页书籍的数量
		pageSize = AppUtils.isTablet(getApplicationContext()) ? 42 : 24;
		rootSeriesPop = (View) findViewById(R.id.root_series_pop);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(getIntent().getStringExtra("recommendName"));
		refreshView = (PullToRefreshAdapterView) findViewById(R.id.swipe_refresh);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setLastUpdated(dateFormat.format(new Date()));
		refreshView.setPullMode(0);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview_store);
		footerView = View.inflate(this, R.layout.refresh_footer_layout, null);
		// Added up front; updateView removes it once a load reports no more pages and re-adds it
		// only when the grid has no footer.
		gridView.addFooterView(footerView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions at or past the list size belong to the footer and are ignored.
				if (position < goodsList.size()) {
					AppUtils.playClickSound(context);
					Goods goods = goodsList.get(position);
					String type = goods.getType();

					if (goodsAdapter != null) {
						// Resets the cell at the adapter's selected position to show its price and
						// hide its download label; missing views are skipped.
						int selectedPos = goodsAdapter.getSelectedPosition();
						if (selectedPos != -1) {
							View v = gridView.getChildAt(selectedPos);
							if (v != null) {
								if (v.findViewById(R.id.tv_download) != null)
									v.findViewById(R.id.tv_download)
											.setVisibility(View.GONE);
								if (v.findViewById(R.id.tv_price) != null)
									v.findViewById(R.id.tv_price)
											.setVisibility(View.VISIBLE);
							}
						}
					}

					// jsjh names the entry source; the recommend-banner extra is checked first, so
					// it wins if both are set. It goes to analytics and to the detail screen as
					// BOOK_DETAIL_FROM.
					String jsjh = "";
					if (getIntent().getBooleanExtra(
							"STORE_ENTER_BY_CLICKING_BANNER_OF_RECOMMAND",
							false)) {
						jsjh = "推荐页Banner落地页";
					} else if (getIntent()
							.getBooleanExtra(
									"STORE_ENTER_BY_CLICKING_BANNER_OF_FREE",
									false)) {
						jsjh = "限免页Banner落地页";
					} else {
						jsjh = "推荐详情页面";
					}

					// 添加统计 begin
					if (jsjh.contains("Banner")) {
						// Banner sources log the banner title and book; other sources log the
						// combination title and book under different event names.
						Map<String, String> map = new HashMap<String, String>();
						map.put("banner名称", titleView.getText().toString());
						map.put("书籍", goods.getName());
						AnalyticsUtils.trackEvent(context,
								jsjh, "书城banner内书籍点击量", map);
					} else {
						Map<String, String> map = new HashMap<String, String>();
						map.put("组合栏", titleView.getText().toString());
						map.put("书籍", goods.getName());
						AnalyticsUtils.trackEvent(context,
								"书城推荐页组合下书籍列表页", "书城组合内书籍点击量", map);
					}
					// 添加统计 end

					if (type != null) {
						// Type "goods" or empty opens the book detail; "series" converts the goods
						// to a SeriesInfo for popupListener; any other non-null type does nothing.
						if (type.equals("goods") || type.equals("")) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("book_id", goods.getId());
							bundle.putInt("is_vip_goods",  goods.getBookVipState());
							intent.putExtras(bundle);
							intent.setClass(context, BookDetailActivity.class);
							intent.putExtra("BOOK_DETAIL_FROM", jsjh);
							RecommendDetailActivity.this.startActivity(intent);
						} else if (type.equals("series")) {
							if (popupListener != null) {
								SeriesInfo info = new SeriesInfo();
								info.setId(goods.getSeriesIdInt());
								info.setLogo_path(goods.getImage_url());
								info.setName(goods.getName());
								info.setDesc(goods.getDescription());
								info.setPublisher_name(goods.getPublisherName());
								info.setAges_text(goods.getAge_text());
								info.setBookVipState( goods.getBookVipState());
								popupListener.onSeriesSelected(info);
							}

						}
					} else {
						// With no type, only goods whose is_bundle is not 1 open the book detail;
						// bundles do nothing.
						if(goods.getIs_bundle()!=1){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("book_id", goods.getId());
							bundle.putInt("is_vip_goods",  goods.getBookVipState());
							intent.putExtras(bundle);
							intent.setClass(context, BookDetailActivity.class);
							intent.putExtra("BOOK_DETAIL_FROM", jsjh);
							RecommendDetailActivity.this.startActivity(intent);
						}					
					}
				}
			}

		});

		((ImageView) findViewById(R.id.btn_exit))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.playClickSound(context);
						RecommendDetailActivity.this.finish();
					}
				});
		RelativeLayout layoutTop = (RelativeLayout) findViewById(R.id.relative_top);
		AppUtils.runWhenLaidOut(layoutTop, new AppUtils.OnLayoutReadyListener() {
			@Override
			public void onLayoutReady() {
				AppUtils.scrollToTop(gridView, 300);
			}
		});
	}

	/**
	 * Opens SeriesDetailActivity with the chosen series' fields and this page's name as
	 * SERIES_DETAIL_FROM; onIntentResult can refresh the grid.
	 */
	private final BasePopup.OnPopupResultListener popupListener = new BasePopup.OnPopupResultListener() {
		@Override
		public void onSeriesSelected(SeriesInfo series) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("seriesid", series.getId());
			bundle.putString("series_logo_url", series.getLogo_path());
			bundle.putInt("bundle_id", series.getBundleId());// bundleId:组合id
			bundle.putString("seriesname", series.getName());
			bundle.putString("content", series.getDesc());
			bundle.putString("publisher_name", series.getPublisher_name());
			bundle.putString("ages_text", series.getAges_text());
			bundle.putInt("is_vip_goods", series.getBookVipState());
	
			intent.putExtras(bundle);
			intent.setClass(context, SeriesDetailActivity.class);
			intent.putExtra("SERIES_DETAIL_FROM",
					RecommendDetailActivity.this.getPageName());
			startActivity(intent);
		}

		@Override
		public void onIndexSelected(int index) {
		}

		@Override
		public void onIntentResult(Intent data) {
			int resultType = data.getIntExtra(
					"popup_type", -1);
			// Only popup_type 4 redraws the grid; a missing extra (-1) or any other value is
			// ignored.
			if (resultType == 4) {
				BaseAdapter adapter = (BaseAdapter) gridView
						.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * loadRecommend starts its own worker, so this thread only launches it.
	 */
	private void loadRecommendAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadRecommend(false);
			}
		}).start();
	}

	/**
	 * Runs on a new thread. A first load fetches from offset 0 and replaces goodsList, with
	 * combination goods placed after the recommendation's; a load-more fetches from offset
	 * goodsList.size() and appends. If a load is already running, a refresh only closes the pull
	 * header.
	 */
	private void loadRecommend(final boolean isLoadMore) {
		new Thread() {
			@Override
			public void run() {
				// loading is cleared only inside the posted main-thread runnables, so it stays set
				// until the result has been applied.
				if (!loading) {
					loading = true;
					if (!isLoadMore) {
						Combination combination = null;
						if ("true".equals(combinedFlag)) {
							Map<String, String> normalFixedMap = new HashMap<String, String>();
							normalFixedMap.put(
									"key_param_time_zone",
									AppUtils.getTimeZone());
							String os = AppUtils
									.getOsl(getApplicationContext());
							normalFixedMap
									.put("key_param_osl",os);
							combination = storeApi.fetchCombination(
									normalFixedMap, userId, recommendId);
						}
						Map<String, String> normalFixedMap = new HashMap<String, String>();
						normalFixedMap
								.put("key_param_time_zone",
										AppUtils.getTimeZone());
						String os = AppUtils.getOsl(getApplicationContext());
						normalFixedMap
								.put("key_param_osl",
										os);
						// Only the first-page request adds the logged-in user id as "user";
						// load-more requests omit it.
						User user = getLoginUser();
						if (user != null) {
							normalFixedMap.put(
									"user",
									user.getUserId() + "");
						}
						Recommend recommend = storeApi.loadRecommendation(
								normalFixedMap, 0, pageSize, userId,
								recommendId);
						if (recommend != null) {
							loadStatus = 0;
							// 如果是组合推荐，则需要按照顺序添加
							final List<Goods> recommend_goodsList = new ArrayList<Goods>();
							if (recommend.getGoodsList() != null) {
								recommend_goodsList.addAll(recommend
										.getGoodsList());
							}
							if ("true".equals(combinedFlag)
									&& combination != null) {
								if (combination.getGoods() != null) {
									recommend_goodsList.addAll(combination
											.getGoods());
								}
							}

							// Example: with pageSize 24, 20 recommended plus 10 combination goods
							// give 30, so hasMore is true and the next request starts at offset
							// 30.
							if (recommend_goodsList.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
							// The list is replaced on the main thread, where the adapter reads it.
							UiHelper.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									goodsList.clear();
									goodsList.addAll(recommend_goodsList);
									loading = false;
									updateView();
									refreshView.onHeaderRefreshComplete("更新于:"
											+ dateFormat.format(new Date()));
								}
							});
						} else {
							// On failure the grid keeps its old rows; updateView is not called, so
							// only the network-error toast appears.
							loadStatus = 2;
							UiHelper.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									loading = false;
									ToastUtils.showToast(
											getApplicationContext(),
											getResources().getString(R.string.net_connection_err), 1000);
									UiHelper.dismissLoading();
									refreshView.onHeaderRefreshComplete("更新于:"
											+ dateFormat.format(new Date()));
								}
							});
						}

					} else {
						Map<String, String> normalFixedMap = new HashMap<String, String>();
						normalFixedMap
								.put("key_param_time_zone",
										AppUtils.getTimeZone());
						String os = AppUtils.getOsl(getApplicationContext());
						normalFixedMap
								.put("key_param_osl",
										os);

						// The offset is the current row count, so each page continues after the
						// rows already shown.
						final Recommend recommend = storeApi.loadRecommendation(
								normalFixedMap, goodsList.size(), pageSize,
								userId, recommendId);
						if (recommend != null) {
							loadStatus = 0;
						} else {
							loadStatus = 2;
						}
						// A null result, a null list or a short page all end paging.
						if (recommend == null
								|| recommend.getGoodsList() == null
								|| recommend.getGoodsList().size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						UiHelper.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// On failure nothing is appended, but updateView still runs and,
								// with loadStatus 2, removes the footer and shows the
								// update-failed toast.
								if (recommend != null && recommend.getGoodsList() != null)
									goodsList.addAll(recommend.getGoodsList());
								loading = false;
								updateView();
								refreshView.onHeaderRefreshComplete("更新于:"
										+ dateFormat.format(new Date()));
							}
						});
					}
				} else if (!isLoadMore) {
					// A busy refresh still closes its pull header; a busy load-more posts nothing.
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

	/**
	 * Main thread only. On success it shows the footer while more pages exist and refreshes the
	 * adapter; otherwise it drops the footer and toasts without refreshing the adapter.
	 */
	private void updateView() {
		if (loadStatus == 0) {
			// 判断是否还有更多书籍可以显示
			if (hasMore) {
				if (gridView.getFooterViewCount() == 0) {
					gridView.addFooterView(footerView);
				}
			} else {
				gridView.removeFooterView(footerView);
			}
			goodsAdapter.notifyDataSetChanged();
		} else {
			// 移除页脚，显示更新失败
			gridView.removeFooterView(footerView);
			ToastUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.update_failed), 1000);
		}
	}

	@Override
	protected String getPageName() {
		return "推荐详情页";
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 添加统计~~~~
		MainApplication app = (MainApplication) getApplication();
		// Paired with endSession in onStop, so each visible period counts as one session.
		app.beginSession();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// 添加统计~~~~
		MainApplication app = (MainApplication) getApplication();
		app.endSession();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UiHelper.setCurrentActivity(this);
		// Tablets are locked to landscape and phones to portrait on every resume.
		if (AppUtils.isTablet(getApplicationContext()))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	/**
	 * Written on the loadBooks worker thread and read in its posted runnable to set the title.
	 */
	private String publisherName = "";

	/**
	 * Loads the books of the publisher passed in the "key" bundle.
	 *
	 * @param isLoadMore
	 *            true to reload from the first page, false to append the next page
	 */
	public void loadBooks(final boolean isLoadMore) {
		// Outside publisher mode this method does nothing.
		if (getIntent().getBundleExtra("key")!= null) {
			new Thread() {
				@Override
				public void run() {
					if (!loading) {
						loading = true;
						String publisher = getIntent().getBundleExtra("key").getString("publisher");

						Map<String, String> normalFixedMap = new HashMap<String, String>();
						normalFixedMap.put("key_param_time_zone",
										AppUtils.getTimeZone());
						String os = AppUtils.getOsl(getApplicationContext());
						normalFixedMap.put("key_param_osl", os);

						final List<Goods> tempList = new ArrayList<Goods>();
						// isLoadMore true is a refresh and starts at offset 0; false starts at the
						// current row count. tempList is filled by the client call.
						loadStatus = storeApi.fetchGoodsListWithParams(
								normalFixedMap, bookLabel, true, "0",
								publisher, "-1", isLoadMore ? 0 : goodsList.size(),
								pageSize, userId, 0, false, "", tempList, null);
						if (tempList.size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						// Fetched on every load, not only the first.
						publisherName = storeApi.fetchPublisherName(publisher);
						UiHelper.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// A refresh drops the old rows only if it succeeded; after a
								// failed refresh the existing rows stay.
								if (isLoadMore && loadStatus == 0) {
									goodsList.clear();
								}
								goodsList.addAll(tempList);
								loading = false;
								titleView = (TextView) findViewById(R.id.top_title);
								titleView.setText(publisherName);
								updateView();
								refreshView.onHeaderRefreshComplete("更新于:"
										+ dateFormat.format(new Date()));
							}
						});
					} else if (isLoadMore) {
						// A busy refresh still closes its pull header; a busy page load posts
						// nothing.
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
	}
	
 

	@Override
	public void onHeaderRefresh(PullToRefreshView<?> view) {
		if (getIntent().getBundleExtra("key")== null) {
			// 区分是老推荐详情页还是二级品牌馆，如果是老推荐详情页，key没传数据
			loadRecommend(false);
		} else {
			// 二级品牌馆，需要重新加载该品牌的书籍
			loadBooks(true);
		}
	}
}
