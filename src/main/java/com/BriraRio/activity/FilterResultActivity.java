package com.BriraRio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvovan.R;
import com.book.customerview.BasePopup;
import com.book.customerview.EndlessScrollListener;
import com.book.customerview.GridViewWithHeaderAndFooter;
import com.book.customerview.ScrollLoadListener;
import com.book.customerview.SeriesGridAdapter;
import com.BriraRio.data.SeriesInfo;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.List;

public class FilterResultActivity extends BaseStoreActivity {
	private Context context = this;

	protected GridViewWithHeaderAndFooter gridView;
	protected boolean clickLocked = false;

	public BasePopup cellListener;

	boolean idle = true;

	private SeriesGridAdapter adapter;
	private boolean listReady = true;
	private boolean loading;
	protected boolean searchDone = false;
	private View footerView;
	private int pageSize;

	private ArrayList<Integer> tagIds = new ArrayList<Integer>();
	private int agesFrom = 0;
	private int agesTo = 99;
	private int publisherId = -1;
	private ImageView backButton;
	
	public BookstoreClient seriesSearcher = null;

	private List<SeriesInfo> seriesList;

	@SuppressLint("HandlerLeak")
	protected final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		
		AppUtils.setupWindow(this);
		setContentView(R.layout.activity_filter_result);
		ApkEditorLoader.load(this);
		
		initSearcher();
		initViews();
	}

	
	private void initViews() {
		if (AppUtils.isTablet(this))
			pageSize = 42;
		else
			pageSize = 24;
		
		Intent intent = getIntent();
		tagIds = intent.getIntegerArrayListExtra("tags");
		agesFrom = intent.getIntExtra("ages_from", agesFrom);
		agesTo = intent.getIntExtra("ages_to", agesTo);
		publisherId = intent.getIntExtra("publisher", publisherId);
		
		
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridviewe);
		footerView = View.inflate(this, R.layout.refresh_footer_layout, null);
		gridView.addFooterView(footerView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (clickLocked)
					return;
				clickLocked = true;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						clickLocked = false;
					}
				}, 1000);
				if (cellCallback == null)
					return;
				if (position < seriesList.size()) {
					AppUtils.hideKeyboard(context);
					cellCallback.onSeriesSelected(seriesList.get(position));
				}
			}
		});

		if (seriesList == null) {
			seriesList = new ArrayList<SeriesInfo>();
			adapter = new SeriesGridAdapter(this, seriesList);
			gridView.setAdapter(adapter);
			gridView.setOnScrollListener(new ScrollLoadListener(true, true,
					new EndlessScrollListener() {

						@Override
						public void onBottomReached() {
							loadNextPage();
						}
					}));

			loadNextPage();

		} else {
			if (adapter.getSeries() == null || adapter.getSeries().isEmpty())
				loadNextPage();
		}

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(context);
				finish();
			}
		});
		
		AppUtils.waitForLayout(((LinearLayout) findViewById(R.id.titlebar)),
				new AppUtils.OnLayoutReadyListener() {

					@Override
					public void onLayoutReady() {
						AppUtils.smoothScrollToTop(gridView, 300);
					}
				});
	}

	private void initSearcher() {
		seriesSearcher = new BookstoreClient(this);
		context = this;
	}

	private synchronized void loadNextPage() {
		if (!idle || loading)
			return;
		idle = false;
		loading = true;

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!listReady) {
					seriesList.clear();
					listReady = true;
				}

				final List<SeriesInfo> results = new ArrayList<SeriesInfo>();
				final int code = seriesSearcher.fetchSeries(tagIds, agesFrom, agesTo, publisherId, results, pageSize, seriesList.size());

				idle = true;

				if (results.size() > 0)
					seriesList.addAll(results);

				UiHelper.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						loading = false;
						if (results.size() < pageSize) {
							gridView.removeFooterView(footerView);
						} else if (gridView.getFooterViewCount() == 0)
							gridView.addFooterView(footerView);

						if (code == 0) {
							searchDone = true;
							if (seriesList.isEmpty())
								ToastUtils
										.show(getApplicationContext(), "没有检索到相关系列", 1000);
							try {
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								// ignored
							}
						} else
							ToastUtils
									.show(getApplicationContext(), getString(
											R.string.setting_update_app_failed), 1000);

					}
				});
			}

		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101
				|| requestCode == 102)
			cellCallback.onIntentResult(data);
	}

	public final BasePopup.OnPopupResultListener cellCallback = new BasePopup.OnPopupResultListener() {

		@Override
		public void onSeriesSelected(SeriesInfo series) {
			AnalyticsUtils.trackEvent(context, "StoreAllViewCellCover",
					series.getName());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("seriesid", series.getId());
			bundle.putString("series_logo_url", series.getLogo_path());
			bundle.putInt("bundle_id", series.getBundleId());
			bundle.putString("seriesname", series.getName());
			bundle.putString("content", series.getDesc());
			bundle.putString("publisher_name", series.getPublisher_name());
			bundle.putString("ages_text", series.getAges_text());
			bundle.putInt("is_vip_goods", series.getBookVipState());
			intent.putExtras(bundle);
			intent.setClass(context, SeriesDetailActivity.class);
			intent.putExtra("SERIES_DETAIL_FROM",
					getPageTitle());
			startActivity(intent);
		}

		@Override
		public void onIndexSelected(int bookId) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("book_id", bookId);
			intent.putExtras(bundle);
			intent.setClass(context, BookDetailActivity.class);
			intent.putExtra("BOOK_DETAIL_FROM",
					getPageTitle());
			startActivity(intent);
		}

		@Override
		public void onIntentResult(Intent intent) {
		}
	};


	@Override
	protected String getPageTitle() {
		return "过滤结果页面";
	}

}
