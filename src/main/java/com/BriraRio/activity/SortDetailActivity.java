/*
 * Shows a paged grid of books and series for one category passed in the launching intent, with one
 * dropdown that switches between two sort orders and, unless the category is "0", another that
 * narrows the list by subcategory. onCreate reads the intent, builds the views and requests the
 * first page. loadSortPage fetches each page on a background thread and merges it on the main
 * thread. Scroll-to-bottom, pull-to-refresh and both popups all trigger it and share sortMode,
 * currentSubSort and sortResults. Tapping an item opens a book detail screen, or fetches series
 * info first, and the deepest scroll position reached is reported when the activity is destroyed.
 */
package com.BriraRio.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bookstore.R;
import com.book.customerview.BookStoreGridView;
import com.book.customerview.GridViewWithHeaderAndFooter;
import com.book.customerview.ItemListAdapter;
import com.book.customerview.SortDetailAdapter;
import com.book.customerview.EndlessScrollListener;
import com.book.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.book.customerview.pulltorefresh.PullToRefreshView;
import com.book.customerview.ScrollLoadListener;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.SeriesInfo;
import com.BriraRio.data.SortDetailInfo;
import com.BriraRio.data.SubSortInfo;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.UiHelper;
import com.book.utils.AppUtils;
import com.book.utils.AnalyticsUtils;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SortDetailActivity extends BaseStoreActivity implements
		OnClickListener, OnDismissListener {
	private BookstoreClient dataLoader;
	private PullToRefreshAdapterView pullRefresh;
	private GridViewWithHeaderAndFooter gridView;
	private TextView letterText;
	private TextView allText;
	private PopupWindow popup;
	private ImageView letterArrow;
	private ImageView allArrow;
	private ImageView exitButton;
	private ImageView redLine1;
	private ImageView redLine2;
	/**
	 * Only filled when the category is not "0", and then always starts with an "all" entry whose
	 * subcat is "0"; for category "0" it stays null and the controls that would open its popup are
	 * disabled.
	 */
	private ArrayList<SubSortInfo> subSortList;
	/**
	 * Subcategory every page request is filtered by; starts as a local "all" entry with subcat
	 * "0", so it matches the first list entry by subcat, not by identity.
	 */
	private SubSortInfo currentSubSort;
	/**
	 * Set once a page comes back shorter than PAGE_SIZE; onBottomReached stops requesting further
	 * pages while it is true.
	 */
	private boolean noMoreData;
	/**
	 * Blocks a second append request while one is in flight; refresh requests ignore it.
	 */
	private boolean loading;
	/**
	 * Incremented for each request; a result whose captured token no longer equals this is
	 * dropped, so only the most recent request updates the list.
	 */
	private int loadToken;

	private SortDetailAdapter adapter;
	/**
	 * Backing list shared with the adapter; only changed on the main thread, inside the posted
	 * result handler.
	 */
	private ArrayList<SortDetailInfo> sortResults = new ArrayList<SortDetailInfo>();

	private static final int SORT_BY_TIME = 1;
	private static final int SORT_BY_LETTER = 0;
	private int sortMode = SORT_BY_TIME;
	private TextView titleText;
	private int age;
	private String category;
	private static final int PAGE_SIZE = 40;
	/**
	 * Largest count of items seen on screen so far, sent to analytics in onDestroy.
	 */
	private int maxExposure = 0;
	private Intent intent;
	private View footerView;
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.activity_sort_detail);
		ApkEditorLoader.load(this);
		setupStoreView(true);
		// Default filter before any subcategory is chosen; subcat "0" lines up with the "all"
		// entry that loadIntent adds to subSortList, so the popup shows it as checked.
		currentSubSort = new SubSortInfo();
		currentSubSort.setName("全部");
		currentSubSort.setSubcat("0");
		loadIntent();
		initViews();
		// First page: not a refresh, so the offset is sortResults.size(), which is 0 here.
		loadSortPage(sortMode, currentSubSort.getSubcat(), false);
	}

	private void loadIntent() {
		intent = getIntent();
		category = intent.getStringExtra("cat");
		age = intent.getIntExtra("age", 0);
		// A category of "0" has no subcategory list, so nothing is read or prepended for it.
		if (!category.equals("0")) {
			subSortList = (ArrayList<SubSortInfo>) intent
					.getSerializableExtra("sublist");
			SubSortInfo allsub = new SubSortInfo();
			allsub.setSubcat("0");
			allsub.setName(getString(R.string.str_all));
			// Inserted at index 0 so the "all" choice heads the subcategory popup.
			subSortList.add(0, allsub);
		}
	}

	private void initViews() {
		maskView = this.findViewById(R.id.tran_view);
		titleText = (TextView) this.findViewById(R.id.tv_title_top);
		titleText.setText(intent.getStringExtra("title"));
		letterText = (TextView) this.findViewById(R.id.tv_letter);
		allText = (TextView) this.findViewById(R.id.tv_all);
		letterArrow = (ImageView) this.findViewById(R.id.letter_dropdown_img);
		allArrow = (ImageView) this.findViewById(R.id.all_dropdown_img);
		exitButton = (ImageView) this.findViewById(R.id.iv_exit);
		redLine1 = (ImageView) this.findViewById(R.id.iv_red_line1);
		redLine2 = (ImageView) this.findViewById(R.id.iv_red_line2);

		letterText.setOnClickListener(this);
		allText.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		maskView.setOnClickListener(this);
		letterArrow.setOnClickListener(this);
		allArrow.setOnClickListener(this);

		// With no subcategories the "all" filter is shown grayed and cannot be opened.
		if (category.equals("0")) {
			allText.setEnabled(false);
			allText.setTextColor(getResources().getColor(R.color.gray));
			allArrow.setEnabled(false);
		}

		dataLoader = new BookstoreClient(this);
		gridView = (GridViewWithHeaderAndFooter) this
				.findViewById(R.id.sort_gridview);
		footerView = View.inflate(this, R.layout.refresh_footer_layout, null);
		adapter = new SortDetailAdapter(sortResults, this);
		gridView.addFooterView(footerView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AppUtils.performClickFeedback(SortDetailActivity.this);

				Intent iBook = new Intent();
				Bundle bBook = new Bundle();
				// Single books open their detail screen at once, using the ids already in the
				// list; series need a network fetch first.
				if (sortResults.get(position).isIs_one_book()) {
					// Integer.parseInt throws if the item's book id is not a decimal integer.
					bBook.putInt("book_id", Integer.parseInt(sortResults
							.get(position).getBook_id()));
					bBook.putInt("is_vip_goods", sortResults.get(position)
							.getBookVipState());
					iBook.putExtras(bBook);
					iBook.setClass(SortDetailActivity.this,
							BookDetailActivity.class);
					iBook.putExtra("BOOK_DETAIL_FROM", getPageName());
					startActivity(iBook);

					Map<String, String> param = new HashMap<String, String>();
					param.put("二级分类名称", currentSubSort.getName());
					AnalyticsUtils.trackEvent(SortDetailActivity.this, "单本详情页弹出", sortResults.get(position)
							.getSeries_name(), param);
				} else {
					// The series lookup runs off the main thread; its result is handed back
					// through UiHelper.mainHandler, because starting activities and showing toasts
					// must happen on the UI thread.
					new Thread() {
						public void run() {
							final SeriesInfo info = dataLoader
									.fetchSeriesInfo(sortResults.get(position)
											.getSeries_id());
							UiHelper.mainHandler.post(new Runnable() {

								@Override
								public void run() {
									if (info != null) {
										Intent iSeries = new Intent();
										Bundle bSeries = new Bundle();
										bSeries.putInt("seriesid", info.getId());
										bSeries.putString("series_logo_url",
												info.getLogo_path());

										bSeries.putInt("bundle_id",
												info.getBundleId());
										bSeries.putString("seriesname",
												info.getName());
										bSeries.putString("content",
												info.getDesc());
										bSeries.putString("publisher_name",
												info.getPublisher_name());
										bSeries.putString("ages_text",
												info.getAges_text());
										bSeries.putInt("is_vip_goods",
												info.getBookVipState());
										iSeries.putExtras(bSeries);

										iSeries.setClass(
												SortDetailActivity.this,
												SeriesDetailActivity.class);
										iSeries.putExtra("SERIES_DETAIL_FROM", getPageName());
										startActivity(iSeries);

										Map<String, String> param = new HashMap<String, String>();
										param.put("二级分类名称",
												currentSubSort.getName());
										AnalyticsUtils.trackEvent(SortDetailActivity.this,
												"系列详情页弹出", info.getName(), param);
									} else {
										UiHelper.showToast(
												SortDetailActivity.this,
												getString(R.string.net_error));
									}
								};
							});
						};
					}.start();
				}

			}
		});

		gridView.setOnScrollListener(new ScrollLoadListener(true, true,
				new EndlessScrollListener() {

					@Override
					public void onBottomReached() {
						// Skip the request once the last page was short; the loading guard inside
						// loadSortPage also drops calls while a page is still loading.
						if (!noMoreData) {
							loadSortPage(sortMode, currentSubSort.getSubcat(),
									false);
						}
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						super.onScrollStateChanged(view, scrollState);
						// Exposure is sampled only when scrolling stops, not on every scroll
						// frame.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							recordExposure();
						}
					}

				}));
		initPullRefresh();
		AppUtils.setOnLayoutReadyListener((RelativeLayout) this
				.findViewById(R.id.top_parent_blue), new AppUtils.OnLayoutReadyListener() {

			@Override
			public void onLayoutReady() {
				AppUtils.scrollToTop(gridView, 300);
			}
		});
	}

	private void initPullRefresh() {
		pullRefresh = (PullToRefreshAdapterView) this
				.findViewById(R.id.grid_pull_to_refresh);
		pullRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView<?> view) {
						// Pull-to-refresh reloads from offset 0 with the current sort and filter,
						// replacing the list.
						loadSortPage(sortMode, currentSubSort.getSubcat(), true);
					}
				});
		pullRefresh.setLastUpdated(AppUtils.currentTimeText());
		pullRefresh.setPullMode(0);
	}

	/**
	 * Appends the next page, or with refresh replaces the list from offset 0. Example: with 40
	 * items shown, an append asks for 40 items from offset 40; if 25 come back, the list grows to
	 * 65, noMoreData becomes true and the loading footer is removed.
	 */
	private void loadSortPage(final int sort, final String subcat,
			final boolean refresh) {
		// A refresh goes through even while an append is running; the new token then makes the
		// older result be ignored when it arrives.
		if (!loading || refresh) {
			loading = true;
			final int token = ++loadToken;
			new Thread() {
				public void run() {
					final ArrayList<SortDetailInfo> results = new ArrayList<SortDetailInfo>();
					final BaseModel model = dataLoader.loadBooksByCategory(
							results, category, subcat, age, sort, PAGE_SIZE,
							refresh ? 0 : sortResults.size(), refresh);
					UiHelper.mainHandler.post(new Runnable() {

						@Override
						public void run() {
							// Stale result from a superseded request; loading is left as set by
							// the newer request.
							if (token != loadToken) {
								return;
							}
							loading = false;
							if (refresh) {
								sortResults.clear();
							}
							sortResults.addAll(results);
							adapter.notifyDataSetChanged();
							// A short page means the end was reached; a full page re-adds the
							// footer if an earlier short page had removed it.
							if (results.size() < PAGE_SIZE) {
								noMoreData = true;
								gridView.removeFooterView(footerView);
							} else {
								noMoreData = false;
								if (gridView.getFooterViewCount() == 0) {
									gridView.addFooterView(footerView);
								}
							}
							// Status "0" is success. "-1" with items already shown just ends
							// paging; any other status, or "-1" on an empty list, shows the
							// model's error text.
							if (model.getStatuscode().equals("0")) {
								adapter.notifyDataSetChanged();
							} else if (model.getStatuscode().equals("-1")
									&& sortResults.size() != 0) {
								noMoreData = true;
							} else {
								UiHelper.showToast(SortDetailActivity.this,
										model.getError());
							}
							if (refresh) {
								pullRefresh.onHeaderRefreshComplete("更新于:"
										+ AppUtils.currentTimeText());
							}
							// Posted again so that recordExposure reads the grid's last visible
							// position after the grid has laid out the new items.
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									recordExposure();
								}
							});
						}
					});
				};
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		// While a popup is open, any click, including one on the mask view, only closes it; the
		// clicked control's action is not run.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		} else {
			switch (v.getId()) {
			case R.id.iv_exit:
				AppUtils.performClickFeedback(this);
				finish();
				break;

			case R.id.tv_letter:
				AppUtils.performClickFeedback(this);
				letterText.setTextColor(getResources().getColor(
						R.color.near_red));
				if (!category.equals("0")) {
					allText.setTextColor(getResources().getColor(R.color.dark_gray));
				}
				// Flipping the arrow on X marks which dropdown is open; onDismiss turns it back.
				letterArrow.setRotationX(180);
				allArrow.setRotationX(0);

				if (!AppUtils.isTablet()) {
					redLine1.setVisibility(View.VISIBLE);
				}
				showLetterPopup();
				break;
			case R.id.tv_all:
				AppUtils.performClickFeedback(this);
				letterText.setTextColor(getResources()
						.getColor(R.color.dark_gray));
				allText.setTextColor(getResources().getColor(R.color.near_red));
				letterArrow.setRotationX(0);
				allArrow.setRotationX(180);

				if (!AppUtils.isTablet()) {
					redLine2.setVisibility(View.VISIBLE);
				}
				showAllPopup();
				break;
			// Taps on either arrow are forwarded to its label, so both paths share one handler.
			case R.id.all_dropdown_img:
				allText.performClick();
				break;
			case R.id.letter_dropdown_img:
				letterText.performClick();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Builds the subcategory popup below the sort bar; each cell highlights the entry whose subcat
	 * equals currentSubSort's subcat.
	 */
	private void showAllPopup() {
		maskView.setVisibility(View.VISIBLE);
		View allLayout = View.inflate(this, R.layout.all_layout, null);

		BookStoreGridView allGridView = (BookStoreGridView) allLayout
				.findViewById(R.id.all_gridview);

		// Tablet layouts show a single-column side panel a quarter of the screen wide; other
		// layouts show a full-width strip 150dp tall.
		if (AppUtils.isTabletLayout(this)) {
			popup = new PopupWindow(allLayout, AppUtils.getScreenWidth() / 4,
					LayoutParams.MATCH_PARENT);
			allGridView.setNumColumns(1);
		} else {
			popup = new PopupWindow(allLayout, LayoutParams.MATCH_PARENT,
					AppUtils.dpToPx(150f, this));
		}
		popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.white)));
		popup.showAsDropDown(this.findViewById(R.id.sequence_layout));
		// Dismissal always goes through onDismiss, which resets the highlight state set up in
		// onClick.
		popup.setOnDismissListener(this);
		
		final ItemListAdapter<SubSortInfo> subSortAdapter = new ItemListAdapter<SubSortInfo>(subSortList);
		subSortAdapter.setEnabled(true);
		subSortAdapter.setViewProvider(new ItemListAdapter.ItemViewProvider() {
			
			@Override
			public View provideView(final int position, View convertView) {
				// Reuses a recycled cell's views via the tag instead of looking them up again.
				final ViewHolder viewHolder;				
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(SortDetailActivity.this,
							R.layout.all_layout_cell, null);
					viewHolder.checkIcon = (ImageView) convertView
							.findViewById(R.id.iv_right);
					viewHolder.nameText = (TextView) convertView
							.findViewById(R.id.tv_all_sort);
					viewHolder.itemLayout = (RelativeLayout) convertView
							.findViewById(R.id.boot_layout);
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
							AppUtils.isTabletLayout(SortDetailActivity.this) ? AppUtils
									.dpToPx(50f, SortDetailActivity.this) : AppUtils
									.dpToPx(45f, SortDetailActivity.this));
					viewHolder.itemLayout.setLayoutParams(lp);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.nameText.setText(subSortList.get(position).getName());
	
				if (currentSubSort.getSubcat().equals(
						subSortList.get(position).getSubcat())) {
					viewHolder.checkIcon.setVisibility(View.VISIBLE);
					viewHolder.nameText.setTextColor(getResources().getColor(
							R.color.near_red));
				} else {
					viewHolder.checkIcon.setVisibility(View.INVISIBLE);
					viewHolder.nameText.setTextColor(getResources().getColor(
							R.color.dark_gray));
				}
				viewHolder.nameText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Choosing the subcategory already in use does nothing; otherwise the
						// filter is switched, the popup closed and the list reloaded from offset
						// 0.
						if (!currentSubSort.getSubcat().equals(
								subSortList.get(position).getSubcat())) {
							AppUtils.performClickFeedback(SortDetailActivity.this);
							currentSubSort = subSortList.get(position);
							subSortAdapter.notifyDataSetChanged();
							allText.setText(subSortList.get(position).getName());
							popup.dismiss();
							loadSortPage(sortMode, currentSubSort.getSubcat(), true);
							AnalyticsUtils.trackEvent(SortDetailActivity.this,
									"子分类页二次筛选", "一级分类名称：" + titleText.getText()
											+ " & 二级分类名称："
											+ subSortList.get(position).getName());
							refreshTitle();
						}
					}
				});
				return convertView;				
			}
		});
		allGridView.setAdapter(subSortAdapter);
	}

	/**
	 * Builds the sort-order popup: the first option sets SORT_BY_TIME, the second SORT_BY_LETTER.
	 */
	private void showLetterPopup() {
		maskView.setVisibility(View.VISIBLE);
		View allLayout = View.inflate(this, R.layout.letter_layout, null);

		if (AppUtils.isTablet()) {
			popup = new PopupWindow(allLayout, AppUtils.getScreenWidth() / 4,
					LayoutParams.MATCH_PARENT);
		} else {
			popup = new PopupWindow(allLayout, LayoutParams.MATCH_PARENT,
					AppUtils.dpToPx(150f, this));
		}
		popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.white)));
		popup.showAsDropDown(this.findViewById(R.id.sequence_layout));
		popup.setOnDismissListener(this);

		final TextView letterOne = (TextView) allLayout
				.findViewById(R.id.tv_letter_1);
		final TextView letterTwo = (TextView) allLayout
				.findViewById(R.id.tv_letter_2);
		final ImageView checkIcon1 = (ImageView) allLayout
				.findViewById(R.id.iv_right_1);
		final ImageView checkIcon2 = (ImageView) allLayout
				.findViewById(R.id.iv_right_2);
		// Only the letter-sort case adjusts the checks and colors; otherwise the popup keeps its
		// inflated look for the first option.
		if (sortMode == SORT_BY_LETTER) {
			letterOne.setTextColor(getResources().getColor(R.color.dark_gray));
			letterTwo.setTextColor(getResources().getColor(R.color.near_red));
			checkIcon1.setVisibility(View.INVISIBLE);
			checkIcon2.setVisibility(View.VISIBLE);
		}
		letterOne.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each option only acts when it changes the mode, so picking the current order
				// leaves the popup open and starts no reload.
				if (sortMode == SORT_BY_LETTER) {
					AppUtils.performClickFeedback(SortDetailActivity.this);
					refreshTitle();
					checkIcon1.setVisibility(View.VISIBLE);
					checkIcon2.setVisibility(View.INVISIBLE);
					letterOne.setTextColor(getResources().getColor(
							R.color.near_red));
					letterTwo.setTextColor(getResources().getColor(
							R.color.dark_gray));

					sortMode = SORT_BY_TIME;
					letterText.setText(R.string.time_sequence);
					popup.dismiss();
					loadSortPage(sortMode, currentSubSort.getSubcat(), true);
					AnalyticsUtils.trackEvent(SortDetailActivity.this,
							"子分类页排序",
							"排序方式：" + letterText.getText());
				}
			}
		});
		letterTwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (sortMode == SORT_BY_TIME) {
					AppUtils.performClickFeedback(SortDetailActivity.this);
					refreshTitle();
					checkIcon1.setVisibility(View.INVISIBLE);
					checkIcon2.setVisibility(View.VISIBLE);
					letterOne.setTextColor(getResources().getColor(
							R.color.dark_gray));
					letterTwo.setTextColor(getResources().getColor(
							R.color.near_red));

					sortMode = SORT_BY_LETTER;
					letterText.setText(R.string.letter_sequence);
					popup.dismiss();
					loadSortPage(sortMode, currentSubSort.getSubcat(), true);
					AnalyticsUtils.trackEvent(SortDetailActivity.this,
							"子分类页排序",
							"排序方式：" + letterText.getText());
				}
			}
		});
	}

	@Override
	protected void appendSortToTitle(String title) {
		switch (sortMode) {
		case SORT_BY_LETTER:
			super.appendSortToTitle(title + "(按照更新时间排序," + currentSubSort.getName()
					+ ")");
			break;
		case SORT_BY_TIME:
			super.appendSortToTitle(title + "(按照首字母排序,"
					+ currentSubSort.getName() + ")");
			break;
		default:
			break;
		}
	}

	/**
	 * Recomputes the title from the page name, the sort mode and the subcategory, then calls
	 * onPageChanged.
	 */
	private void refreshTitle() {
		appendSortToTitle(getPageName());
		onPageChanged();
	}

	// Keeps the furthest item position shown so far, reported as exposure on destroy.
	private void recordExposure() {
		if (gridView != null) {
			// Positions start at 0, so a last visible position of 11 counts as 12 items seen.
			int exposure = gridView.getLastVisiblePosition() + 1;
			if (maxExposure < exposure) {
				maxExposure = exposure;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the activity receives while a popup is showing close the popup and drop the
		// reference.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			popup = null;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open popup; only with no popup showing does it leave the screen.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			popup = null;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDismiss() {
		letterText.setTextColor(getResources().getColor(R.color.dark_gray));
		letterArrow.setRotationX(0);
		// When category is "0" the "all" label keeps the gray set in initViews, so it is left
		// alone here.
		if (!category.equals("0")) {
			allText.setTextColor(getResources().getColor(R.color.dark_gray));
			allArrow.setRotationX(0);
		}
		maskView.setVisibility(View.GONE);
		redLine2.setVisibility(View.INVISIBLE);
		redLine1.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends the deepest exposure reached during the whole visit once, when the activity is
		// destroyed.
		AnalyticsUtils.trackEvent(this, "分类结果页item曝光量", "曝光量:" + maxExposure);
	}

	/**
	 * Cached child views of a subcategory cell, stored as the cell's tag.
	 */
	final class ViewHolder {
		RelativeLayout itemLayout;
		TextView nameText;
		ImageView checkIcon;
	}

	@Override
	protected String getPageName() {
		return "分类结果页";
	}
}
