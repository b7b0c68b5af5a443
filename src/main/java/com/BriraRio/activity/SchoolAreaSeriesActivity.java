/*
 * Shows a paged three-column grid of book series for one organisation and lets the user narrow it
 * by an age band and a sub-category picked from drop-down popups. The organisation id and title
 * come from the launching Intent, and tapping a series opens SeriesDetailActivity with that
 * series' details. Pages of 30 are fetched on a background thread through BookstoreClient and
 * appended on the UI thread via UiHelper.handler. A single loading flag lets only one fetch run at
 * a time. ageIndex and subcatId are the shared filter state: the popups change them, and each
 * finished fetch compares them with the values it started under, reloading when they differ.
 */
package com.BriraRio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.customerview.BookStoreGridView;
import com.book.customerview.EndlessScrollListener;
import com.book.customerview.GridViewWithHeaderAndFooter;
import com.book.customerview.ItemListAdapter;
import com.book.customerview.ScrollLoadListener;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.SeriesInfo;
import com.BriraRio.data.SubSortInfo;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;

public class SchoolAreaSeriesActivity extends BaseStoreActivity
		implements View.OnClickListener, PopupWindow.OnDismissListener {
	/**
	 * Index into ageLabelIds and ageOptions; 0 is the first label, and a change of age resets the
	 * sub-category to "0".
	 */
	private int ageIndex = 0;
	private Context context = this;
	private PopupWindow popupWindow;
	private TextView ageText; // 学段
	private TextView sortText; // 分类
	private ImageView ageArrow;
	private ImageView sortArrow;
	private ImageView ageLine;
	private ImageView sortLine;

	/**
	 * Six age-band labels, so ageIndex runs 0..5; the analytics call in loadSeries reads the label
	 * string back through this array.
	 */
	private final static int[] ageLabelIds = new int[] { R.string.all_age, R.string.age_3_6, R.string.age_6_9,
			R.string.age_9_12, R.string.age_12_15, R.string.age_15_18 };

	/**
	 * Resolved strings of ageLabelIds in the same order, so a popup position is also an ageIndex.
	 */
	private ArrayList<String> ageOptions;
	private ImageView noBookView;
	private TextView titleView;
	private GridViewWithHeaderAndFooter gridView;
	/**
	 * Series shown so far, across all loaded pages; its size is the offset sent with the next page
	 * request.
	 */
	private ArrayList<SeriesInfo> seriesList;
	private SeriesAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * True while a background fetch is in flight; loadSeries ignores further calls until the
	 * posted result clears it.
	 */
	private boolean loading;
	/**
	 * Set once a page comes back short, which stops onBottomReached from requesting more.
	 */
	private boolean noMoreData;
	private static final int pageSize = 30;
	private BookstoreClient dataLoader;
	/**
	 * Selected sub-category id; "0" is the value restored when the age band changes, and the popup
	 * highlights the row whose getSubcat() equals it.
	 */
	private String subcatId = "0";
	private String sortName = "全部类别";
	private String orgId;
	/**
	 * Overlay made visible while a popup is open; clicks on it reach onClick, which dismisses the
	 * popup.
	 */
	private View transparentView;
	/**
	 * Loading footer; it is removed when the last page is short and added back when a full page
	 * arrives.
	 */
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.school_area_layout);
		ApkEditorLoader.load(this);
		initViews();
		handleIntent(getIntent());
	}

	/**
	 * Binds views and listeners but loads nothing, since orgId is only known after handleIntent
	 * runs.
	 */
	private void initViews() {
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.hideSoftKeyboard(context);
				onBackPressed();

			}
		});

		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.school_gridview);

		// The footer is added before any adapter is set on the grid.
		footerView = View.inflate(this, R.layout.refresh_footer_layout, null);
		gridView.addFooterView(footerView);

		titleView = (TextView) findViewById(R.id.tv_title_top);
		// On phones the title is capped at the screen width less 100dp so it cannot run under the
		// buttons beside it.
		if (!AppUtils.isPad(context)) {
			titleView.setMaxWidth(AppUtils.getScreenWidth() - AppUtils.dpToPx(100, context));
		}

		gridView.setNumColumns(3);
		gridView.setPadding(AppUtils.dpToPx(13, context), 0, AppUtils.dpToPx(13, context), 0);
		gridView.setVerticalScrollBarEnabled(false);
		noBookView = (ImageView) findViewById(R.id.no_book_left);

		inflater = LayoutInflater.from(context);
		dataLoader = new BookstoreClient(context);

		AppUtils.addOnLayoutReadyListener((RelativeLayout) findViewById(R.id.top_parent_blue),
				new AppUtils.OnLayoutReadyListener() {

					@Override
					public void onLayoutReady() {
						AppUtils.scrollToTop(gridView, 300);
					}
				});
		ageText = (TextView) findViewById(R.id.tv_age);
		sortText = (TextView) findViewById(R.id.tv_sort);
		ageArrow = (ImageView) findViewById(R.id.age_dropdown_img);
		sortArrow = (ImageView) findViewById(R.id.sort_dropdown_img);
		ageLine = (ImageView) findViewById(R.id.iv_red_line1);
		sortLine = (ImageView) findViewById(R.id.iv_red_line2);
		transparentView = findViewById(R.id.tran_view);

		ageText.setOnClickListener(this);
		sortText.setOnClickListener(this);
		ageArrow.setOnClickListener(this);
		sortArrow.setOnClickListener(this);
		// Arrows forward their click to the matching label, and the overlay only dismisses, all
		// through the shared onClick.
		transparentView.setOnClickListener(this);

		// Labels are resolved once here, so later code can treat popup positions and ageIndex as
		// the same numbers.
		ageOptions = new ArrayList<String>();
		for (int id : ageLabelIds)
			ageOptions.add(getString(id));

	}

	/**
	 * Must run after initViews, because it writes to titleView and gridView, then starts the first
	 * page load.
	 */
	private void handleIntent(Intent intent) {
		titleView.setText(intent.getStringExtra("org_name"));
		orgId = intent.getStringExtra("org_id");

		seriesList = new ArrayList<SeriesInfo>();
		adapter = new SeriesAdapter();
		gridView.setAdapter(adapter);

		// Opens the detail screen with the tapped series' fields plus orgId and an is_school_area
		// flag.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				AppUtils.hideSoftKeyboard(context);

				// Positions past the list, such as the footer cell, fall through with no action.
				if (seriesList.size() > position) {

					SeriesInfo value = (SeriesInfo) seriesList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					bundle.putInt("seriesid", value.getId());
					bundle.putString("series_logo_url", value.getLogo_path());
					bundle.putString("seriesname", value.getName());
					bundle.putString("content", value.getDesc());
					bundle.putString("publisher_name", value.getPublisher_name());
					bundle.putString("ages_text", value.getAges_text());
					bundle.putString("org_id", orgId);
					bundle.putBoolean("is_school_area", true);

					intent.putExtras(bundle);
					intent.setClass(context, SeriesDetailActivity.class);
					startActivity(intent);
					AnalyticsUtils.trackEvent(context, "领书专区系列封皮点击次数", value.getName());

				}

			}
		});
		// First page is requested with refresh true; later scroll pages pass false.
		loadSeries(true);

		// Asks for the next page each time the grid reaches its bottom, unless a short page has
		// already ended paging.
		gridView.setOnScrollListener(new ScrollLoadListener(true, true, new EndlessScrollListener() {

			@Override
			public void onBottomReached() {
				if (!noMoreData)
					loadSeries(false);
			}
		}));
	}

	/**
	 * Fetches one page of pageSize series starting at seriesList.size(), appends it, and updates
	 * the footer, the empty view and noMoreData; refresh is passed through to the client
	 * unchanged.
	 */
	private void loadSeries(final boolean refresh) {
		if (!loading) {
			loading = true;
			// The filter this request started with, kept so the result can be checked against the
			// filter current when it arrives.
			final int requestedAge = ageIndex;
			final String requestedSubcat = subcatId;
			new Thread() {

				@Override
				public void run() {
					final ArrayList<SeriesInfo> list = new ArrayList<SeriesInfo>();

					// Runs off the UI thread; the page goes into list, and the returned model
					// carries the status code and error text read below.
					final BaseModel b = dataLoader.fetchOrgSeries(list, subSorts, orgId, pageSize, seriesList.size(),
							ageIndex, subcatId, refresh);

					// Results are applied on the UI thread, where loading, seriesList and the
					// views are also changed.
					UiHelper.handler.post(new Runnable() {

						@Override
						public void run() {
							// Cleared before the filter check so the reload just below is not
							// itself skipped by the loading guard.
							loading = false;
							// the filter changed while this page loaded: fetch the new one instead
							if (requestedAge != ageIndex || !requestedSubcat.equals(subcatId)) {
								loadSeries(requestedAge != ageIndex);
								return;
							}

							// Appends even if the status is not "0"; an empty list then only
							// triggers the end-of-data handling below.
							seriesList.addAll(list);
							// A page shorter than pageSize ends paging: 12 items removes the
							// footer, while exactly 30 keeps paging and restores the footer if an
							// earlier short page removed it.
							if (list.size() < pageSize) {
								noMoreData = true;
								gridView.removeFooterView(footerView);
							} else {
								noMoreData = false;
								if (gridView.getFooterViewCount() == 0) {
									gridView.addFooterView(footerView);
								}

							}

							// On status "0", an empty total shows the no-book image; otherwise the
							// grid refreshes, and a total that is not a multiple of 30, such as
							// 45, also ends paging.
							if (b.getStatuscode().equals("0")) {
								if (seriesList.size() == 0) {
									noBookView.setVisibility(View.VISIBLE);
								} else {

									adapter.notifyDataSetChanged();
									if (seriesList.size() % pageSize != 0) {
										noMoreData = true;
									}
									noBookView.setVisibility(View.GONE);
								}
								AnalyticsUtils.trackEvent(context, "领书专区页面刷新次数",
										getString(ageLabelIds[ageIndex]) + ":" + sortName);

							} else if (b.getStatuscode().equals("-3")) {
								// On status "-3" the no-book image is shown only when nothing is
								// loaded; any other status shows the model's error as a toast.
								if (seriesList.size() == 0) {
									noBookView.setVisibility(View.VISIBLE);
								}

							} else {
								UiHelper.showToast(context, b.getError());

							}

						}
					});

				}
			}.start();
		}

	}

	/**
	 * While a popup is showing, any click only dismisses it; otherwise a label click highlights
	 * its own tab, flips its arrow and opens the matching popup.
	 */
	@Override
	public void onClick(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			switch (v.getId()) {
			case R.id.tv_age:
				AppUtils.hideSoftKeyboard(this);
				ageText.setTextColor(getResources().getColor(R.color.near_red));
				sortText.setTextColor(getResources().getColor(R.color.dark_gray));
				ageArrow.setRotationX(180f);
				sortArrow.setRotationX(0f);
				if (!AppUtils.isPad(this)) {
					ageLine.setVisibility(View.VISIBLE);
				}
				showAgePopup();
				break;
			// Arrow images reuse the label handlers through performClick.
			case R.id.age_dropdown_img:
				ageText.performClick();
				break;
			case R.id.tv_sort:
				AppUtils.hideSoftKeyboard(this);
				ageText.setTextColor(getResources().getColor(R.color.dark_gray));
				sortText.setTextColor(getResources().getColor(R.color.near_red));
				ageArrow.setRotationX(0f);
				sortArrow.setRotationX(180f);
				if (!AppUtils.isPad(this)) {
					sortLine.setVisibility(View.VISIBLE);
				}
				showSortPopup();
				break;
			case R.id.sort_dropdown_img:
				sortText.performClick();
				break;
			default:
				break;

			}

		}

	}

	/**
	 * View holder shared by the cells of the age and sub-category popups.
	 */
	final class SortCellHolder {
		ImageView icon;
		TextView sortNameText;
		RelativeLayout container;
	}

	/**
	 * Rows of the sub-category popup; it is shown as it stands when the popup opens and is passed
	 * to fetchOrgSeries on every load.
	 */
	private ArrayList<SubSortInfo> subSorts = new ArrayList<SubSortInfo>();

	/**
	 * Builds a new PopupWindow each time it opens, anchored under sequence_layout; onDismiss
	 * restores the tab bar when it closes.
	 */
	private void showSortPopup() {
		transparentView.setVisibility(View.VISIBLE);

		View popupView;
		BookStoreGridView popupGrid;
		popupView = View.inflate(this, R.layout.all_layout, null);
		popupGrid = (BookStoreGridView) popupView.findViewById(R.id.all_gridview);

		// On tablets the popup is one column a quarter of the screen wide and full height; on
		// phones it is full width and 150dp tall.
		if (AppUtils.isPad(this)) {
			popupGrid.setNumColumns(1);
			popupWindow = new PopupWindow(popupView, AppUtils.getScreenWidth() / 4, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(150, this));
		}

		popupWindow.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.white)));
		View areaLinear = findViewById(R.id.sequence_layout);
		popupWindow.showAsDropDown(areaLinear);
		popupWindow.setOnDismissListener(this);

		final ItemListAdapter listAdapter = new ItemListAdapter<SubSortInfo>(subSorts);
		listAdapter.setEnabled(true);
		popupGrid.setAdapter(listAdapter);
		listAdapter.setViewProvider(new ItemListAdapter.ItemViewProvider() {

			@Override
			public View provideView(final int position, View convertView) {
				// Holder pattern: a recycled cell keeps its holder in the tag, so only new cells
				// are inflated and sized to 50dp on tablets or 45dp on phones.
				final SortCellHolder cellHolder;
				if (convertView == null) {
					cellHolder = new SortCellHolder();
					convertView = View.inflate(SchoolAreaSeriesActivity.this, R.layout.all_layout_cell, null);
					cellHolder.icon = (ImageView) convertView.findViewById(R.id.iv_right);
					cellHolder.sortNameText = (TextView) convertView.findViewById(R.id.tv_all_sort);
					cellHolder.container = (RelativeLayout) convertView.findViewById(R.id.boot_layout);
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							AppUtils.isPad(SchoolAreaSeriesActivity.this) ? AppUtils.dpToPx(50, SchoolAreaSeriesActivity.this)
									: AppUtils.dpToPx(45, SchoolAreaSeriesActivity.this));
					cellHolder.container.setLayoutParams(params);
					convertView.setTag(cellHolder);
				} else {
					cellHolder = (SortCellHolder) convertView.getTag();
				}

				// The row whose getSubcat() equals subcatId gets the tick icon and the red text;
				// every other row is reset, since cells are reused.
				cellHolder.sortNameText.setText(subSorts.get(position).getName());
				if (subSorts.get(position).getSubcat().equals(subcatId)) {
					cellHolder.icon.setVisibility(View.VISIBLE);
					cellHolder.sortNameText.setTextColor(getResources().getColor(R.color.near_red));
				} else {
					cellHolder.icon.setVisibility(View.INVISIBLE);
					cellHolder.sortNameText.setTextColor(getResources().getColor(R.color.dark_gray));
				}

				cellHolder.sortNameText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Tapping the selected row does nothing; a new choice updates subcatId and
						// the label, closes the popup, empties the grid and loads the first page.
						if (!subSorts.get(position).getSubcat().equals(subcatId)) {
							AppUtils.hideSoftKeyboard(SchoolAreaSeriesActivity.this);
							subcatId = subSorts.get(position).getSubcat();
							sortName = subSorts.get(position).getName();
							listAdapter.notifyDataSetChanged();
							sortText.setText(subSorts.get(position).getName());
							popupWindow.dismiss();
							seriesList.clear();
							adapter.notifyDataSetChanged();
							// If a fetch is already running this call is ignored, but that fetch's
							// callback sees the changed subcatId and reloads.
							loadSeries(false);

						}

					}
				});

				return convertView;
			}

		});

	}

	/**
	 * Same popup construction as showSortPopup, but always one column and backed by ageOptions.
	 */
	private void showAgePopup() {
		transparentView.setVisibility(View.VISIBLE);

		View popupView;
		BookStoreGridView popupGrid;
		popupView = View.inflate(this, R.layout.all_layout, null);
		popupGrid = (BookStoreGridView) popupView.findViewById(R.id.all_gridview);
		popupGrid.setNumColumns(1);
		if (AppUtils.isPad(this)) {
			popupWindow = new PopupWindow(popupView, AppUtils.getScreenWidth() / 4, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(150, this));
		}
		popupWindow.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.white)));
		View areaLinear = findViewById(R.id.sequence_layout);
		popupWindow.showAsDropDown(areaLinear);
		popupWindow.setOnDismissListener(this);

		final ItemListAdapter listAdapter = new ItemListAdapter<String>(ageOptions);
		listAdapter.setEnabled(true);
		popupGrid.setAdapter(listAdapter);
		listAdapter.setViewProvider(new ItemListAdapter.ItemViewProvider() {

			@Override
			public View provideView(final int position, View convertView) {
				final SortCellHolder cellHolder;
				if (convertView == null) {
					cellHolder = new SortCellHolder();
					convertView = View.inflate(SchoolAreaSeriesActivity.this, R.layout.all_layout_cell, null);
					cellHolder.icon = (ImageView) convertView.findViewById(R.id.iv_right);
					cellHolder.sortNameText = (TextView) convertView.findViewById(R.id.tv_all_sort);
					cellHolder.container = (RelativeLayout) convertView.findViewById(R.id.boot_layout);
					// Phone rows here are 23dp tall, against 45dp in the sub-category popup.
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							AppUtils.isPad(SchoolAreaSeriesActivity.this) ? AppUtils.dpToPx(50, SchoolAreaSeriesActivity.this)
									: AppUtils.dpToPx(23, SchoolAreaSeriesActivity.this));
					cellHolder.container.setLayoutParams(params);
					convertView.setTag(cellHolder);
				} else {
					cellHolder = (SortCellHolder) convertView.getTag();
				}

				cellHolder.sortNameText.setText(ageOptions.get(position));
				// Matches on position, because ageOptions and ageLabelIds share the same order.
				if (position == ageIndex) {
					cellHolder.icon.setVisibility(View.VISIBLE);
					cellHolder.sortNameText.setTextColor(getResources().getColor(R.color.near_red));
				} else {
					cellHolder.icon.setVisibility(View.INVISIBLE);
					cellHolder.sortNameText.setTextColor(getResources().getColor(R.color.dark_gray));
				}

				cellHolder.sortNameText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A new age band also resets the sub-category to "0" and its label, since
						// those choices are not kept across bands.
						if (position != ageIndex) {
							AppUtils.hideSoftKeyboard(SchoolAreaSeriesActivity.this);
							ageIndex = position;
							subcatId = "0";
							sortName = "全部类别";
							sortText.setText(getString(R.string.all_sort_1));
							listAdapter.notifyDataSetChanged();
							ageText.setText(ageOptions.get(position));
							popupWindow.dismiss();
							seriesList.clear();
							// refresh is true here; the list is cleared without notifying the
							// adapter, so the grid redraws when this page arrives.
							loadSeries(true);

						}

					}
				});

				return convertView;
			}

		});

	}

	/**
	 * Called whenever either popup closes; resets both tabs rather than tracking which one was
	 * open.
	 */
	@Override
	public void onDismiss() {
		sortText.setTextColor(getResources().getColor(R.color.dark_gray));
		sortArrow.setRotationX(0f);
		ageText.setTextColor(getResources().getColor(R.color.dark_gray));
		ageArrow.setRotationX(0f);
		transparentView.setVisibility(View.GONE);
		sortLine.setVisibility(View.INVISIBLE);
		ageLine.setVisibility(View.INVISIBLE);
	}

	/**
	 * A touch that reaches the activity closes an open popup and drops the reference before normal
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (popupWindow != null && popupWindow.isShowing()) {

			popupWindow.dismiss();
			popupWindow = null;

		}

		return super.onTouchEvent(event);
	}

	/**
	 * Back first closes an open popup; only a second press leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (popupWindow != null && popupWindow.isShowing()) {

			popupWindow.dismiss();
			popupWindow = null;
		} else
			super.onBackPressed();
	}

	@Override
	protected String getPageName() {
		return null;
	}

	/**
	 * Grid adapter over seriesList; each cell is sized from the first two values of
	 * AppUtils.getScreenSize, used as cover width and height.
	 */
	private class SeriesAdapter extends BaseAdapter {

		int cellWidth;
		int cellHeight;

		// height of the blank cells padding out the grid.
		private final int blankHeight;

		public SeriesAdapter() {
			int[] screenSize = AppUtils.getScreenSize(context);
			cellWidth = screenSize[0];
			cellHeight = screenSize[1];

			// Cover height plus top margin, vertical spacing and name text size, plus 4 pixels.
			blankHeight = context.getResources().getDimensionPixelSize(R.dimen.grid_margin_top) +

					cellHeight + context.getResources().getDimensionPixelSize(R.dimen.grid_vertical_spacing)
					+ context.getResources().getDimensionPixelSize(R.dimen.grid_book_name_size) + 4;
		}

		@Override
		public int getCount() {
			return seriesList.size();
		}

		@Override
		public Object getItem(int position) {
			return seriesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// Positions at or past the list size get a freshly inflated blank cell with a null
			// tag.
			if (seriesList.size() <= position) {
				view = inflater.inflate(R.layout.grid_store_blank, null);
				view.setVisibility(View.VISIBLE);
				view.setTag(null);
				if (position <= getCount() - 3) {
					((ViewGroup) view).getChildAt(0).getLayoutParams().height = blankHeight;
				}
				return view;
			} else {
				final SeriesCellHolder cellHolder;
				// A null tag marks a blank or new view, so it is never reused as a series cell and
				// a full series cell is inflated instead.
				if (view == null || view.getTag() == null) {
					cellHolder = new SeriesCellHolder();

					view = inflater.inflate(R.layout.grid_series_list_cell, null);
					cellHolder.cover = (ImageView) view.findViewById(R.id.imageV_book);

					cellHolder.titleText = (TextView) view.findViewById(R.id.tv_title);
					cellHolder.countText = (TextView) view.findViewById(R.id.tv_series_count);
					cellHolder.grayBackground = (ImageView) view.findViewById(R.id.gray_tran_bg);
					cellHolder.cornerTag = (ImageView) view.findViewById(R.id.iv_corner_tag);

					// Cover and its gray backing are both forced to the cell size so they line up.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cellHolder.cover.getLayoutParams();
					lp.width = cellWidth;
					lp.height = cellHeight;

					lp = (RelativeLayout.LayoutParams) cellHolder.grayBackground.getLayoutParams();
					lp.width = cellWidth;
					lp.height = cellHeight;

					ViewGroup.LayoutParams lp2 = view.findViewById(R.id.frame_container).getLayoutParams();
					lp = (RelativeLayout.LayoutParams) cellHolder.cornerTag.getLayoutParams();

					// Tablets pad the frame by 8 by 10dp and add the age and book-count rows with
					// sized icons; phones pad by 6dp on each axis.
					if (AppUtils.isPad(context)) {
						// pad style.
						lp2.width = cellWidth + AppUtils.dpToPx(8, context);
						lp2.height = cellHeight + AppUtils.dpToPx(10, context);
						lp.setMargins(0, AppUtils.dpToPx(4, context), AppUtils.dpToPx(4, context), 0);

						// These three holder fields are set only on tablets, so every use of them
						// below is guarded by isPad.
						cellHolder.agesText = (TextView) view.findViewById(R.id.tv_age);
						cellHolder.bookCountText = (TextView) view.findViewById(R.id.tv_book_count);
						cellHolder.bottomLayout = (RelativeLayout) view.findViewById(R.id.linear_bottom);
						LinearLayout.LayoutParams lp1 = (android.widget.LinearLayout.LayoutParams) cellHolder.bottomLayout
								.getLayoutParams();
						lp1.height = cellHeight;
						lp1.setMargins(0, AppUtils.dpToPx(5, context), 0, AppUtils.dpToPx(22, context));

						Drawable img = context.getResources().getDrawable(R.drawable.img_store_bookcount);

						img.setBounds(0, 0, AppUtils.dpToPx(20, context), AppUtils.dpToPx(28, context));

						cellHolder.bookCountText.setCompoundDrawablePadding(AppUtils.dpToPx(5, context));
						cellHolder.bookCountText.setCompoundDrawables(img, null, null, null);

						img = context.getResources().getDrawable(R.drawable.img_store_userages);

						img.setBounds(0, 0, AppUtils.dpToPx(20, context), AppUtils.dpToPx(24, context));
						cellHolder.agesText.setCompoundDrawables(img, null, null, null);
						cellHolder.agesText.setCompoundDrawablePadding(AppUtils.dpToPx(5, context));

					} else {
						// phone style.
						lp2.width = cellWidth + AppUtils.dpToPx(6, context);
						lp2.height = cellHeight + AppUtils.dpToPx(6, context);
						lp.setMargins(0, AppUtils.dpToPx(5, context), AppUtils.dpToPx(3, context), 0);
					}
					cellHolder.titleText.getLayoutParams().width = cellWidth;

					view.setTag(cellHolder);
					UiHelper.applyTextStyle(cellHolder.titleText);
					UiHelper.applyTextStyle(cellHolder.countText);
				} else {
					cellHolder = (SeriesCellHolder) view.getTag();
				}

				// Repeats the bounds check before reading the list; a view without data is
				// returned as built.
				if (position >= seriesList.size())
					return view;

				SeriesInfo item = seriesList.get(position);

				cellHolder.countText.setText(String.valueOf(item.getGoodsCount()));
				cellHolder.titleText.setText(item.getName());
				if (AppUtils.isPad(context)) {
					cellHolder.agesText.setText(item.getAges_text());
					cellHolder.bookCountText.setText(getString(R.string.chongzhi_charge_num, item.getGoodsCount()));

				}

				// Cover loads from the series' logo path through the shared image loader.
				ImageLoader2.getInstance().displayImage(item.getLogo_path(), cellHolder.cover, ImageLoader2.ImageType.BOOK_COVER);

				return view;
			}

		}

		/**
		 * Views cached per series cell; the last three are null on phones.
		 */
		private class SeriesCellHolder {
			ImageView cornerTag;
			ImageView cover;
			TextView titleText;
			TextView countText;
			ImageView grayBackground;
			/** pad style **/
			TextView bookCountText;
			TextView agesText;

			RelativeLayout bottomLayout;
		}
	}
}
