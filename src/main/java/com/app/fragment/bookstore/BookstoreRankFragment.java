/*
 * Shows a two-pane ranking screen, with a list of rank categories beside a paged grid of the
 * ranked books and series for the selected category. showUpdateFailure creates the lists, adapters
 * and request object, shows cached categories and the cached first page of items, then requests
 * the categories from the network. A successful response replaces the list, rewrites the cache and
 * calls selectIndex. selectIndex resets paging, adds the cached items back and fetches pages of 20
 * items, and each swipe up appends the next page. A sign-in broadcast empties the categories so
 * the whole setup runs again.
 */
package com.app.fragment.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.activity.SeriesDetailActivity;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.callback.RankRequest;
import com.BriraRio.constants.AppConstants;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.RankIndex;
import com.BriraRio.data.RankItem;
import com.BriraRio.data.User;
import com.book.utils.AnalyticsUtils;
import com.book.utils.CacheManager;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;
import com.BriraRio.widget.NeuSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookstoreRankFragment extends BaseBookStoreFragment implements
		NeuSwipeRefreshLayout.OnRefreshListener {
	private NeuSwipeRefreshLayout refreshLayout;
	private RelativeLayout emptyLayout;
	private ListView indexListView;
	private GridView rankGridView;

	private CacheManager cacheManager;
	/**
	 * Cache key of the category list and also the prefix of each category's item key, so a
	 * category with uniqueid "7" caches its first page under this value followed by "7".
	 */
	private static final String CACHE_KEY_INDEX = "rank_cache_key_index";

	private RankIndexAdapter indexAdapter;
	private List<RankIndex> rankIndexes;

	private List<RankItem> rankItems;
	private RankItemAdapter rankItemAdapter;
	private final int pageSize = 20;
	/**
	 * Number of pages loaded for the selected category; the request offset is pageNumber *
	 * pageSize, so the third page (pageNumber 2) starts at offset 40.
	 */
	private int pageNumber = 0;

	/**
	 * Position in rankIndexes of the selected category; the item click analytics and the loadItems
	 * callback both read it.
	 */
	private int selectedIndex2;
	private RankRequest rankRepository;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.fragment_rank, container,
				false);
		bindViews(parent);
		return parent;
	}

	private void bindViews(View parent) {
		emptyLayout = (RelativeLayout) parent
				.findViewById(R.id.rankEmptyRLayout);
		indexListView = (ListView) parent.findViewById(R.id.rankIndexListView);
		rankGridView = (GridView) parent.findViewById(R.id.rankRankGridView);
		refreshLayout = (NeuSwipeRefreshLayout) parent
				.findViewById(R.id.rankRankSwipRefreshLayout);
		refreshLayout.setOnRefreshListener(this);
		// Only the swipe-up gesture is used, to load the next page of items.
		refreshLayout.setSwipeDownEnabled(false);
		rankGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type 2 opens book detail and type 1 opens series detail; any other type opens
				// nothing but is still tracked below.
				int type = rankItems.get(position).getType();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				switch (type) {
				case 2:
					// The uniqueid string must be numeric, otherwise Integer.valueOf throws
					// NumberFormatException.
					bundle.putInt("book_id", Integer.valueOf(rankItems.get(position).getUniqueid()));
					bundle.putInt("is_vip_goods", rankItems.get(position).getVip());
					intent.putExtras(bundle);
					intent.setClass(context, BookDetailActivity.class);
					intent.putExtra("BOOK_DETAIL_FROM", getPageName());
					startActivity(intent);
					break;
				case 1:
					bundle.putInt("seriesid",Integer.valueOf(rankItems.get(position).getUniqueid()));
					bundle.putString("series_logo_url",rankItems.get(position).getImage());
					bundle.putInt("bundle_id", rankItems.get(position).getBundle());

					bundle.putString("seriesname", rankItems.get(position).getName());
					bundle.putString("content", rankItems.get(position).getDescription());
					bundle.putString("publisher_name", rankItems.get(position).getPublisher());
					// Joins the two ages with "~" and a unit suffix, so ages 3 and 6 give "3~6"
					// followed by that suffix.
					bundle.putString("ages_text", rankItems.get(position).getAgeFrom()+"~"+rankItems.get(position).getAgeTo()+"岁");

					bundle.putInt("is_vip_goods", rankItems.get(position).getVip());
					intent.putExtras(bundle);
					intent.setClass(context, SeriesDetailActivity.class);
					intent.putExtra("SERIES_DETAIL_FROM", getPageName());
					startActivity(intent);
					break;
				}
				// Records the selected category's title and the clicked item's name with the page
				// name.
				Map<String, String> values = new HashMap<String, String>();
				values.put("版块名",
						rankIndexes.get(selectedIndex2).getTitle());
				values.put("书籍", rankItems.get(position).getName());
				AnalyticsUtils.trackEvent(getActivity(), getPageName(),
						"书城排行书籍点击量", values);
			}
		});
	}

	/**
	 * On sign-in success the categories are emptied, so that showUpdateFailure passes its empty
	 * check and rebuilds the screen for the new user.
	 */
	private BroadcastReceiver signInReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
			if (action.equals("com.BriraRio.signin.success")) {
				if (rankIndexes != null) {
					rankIndexes.clear();
				}
				showUpdateFailure();

			}
		}
	};

	/**
	 * Public entry point for the setup; once categories are loaded it has no effect.
	 */
	public void bindCallbacks() {
		showUpdateFailure();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(
				signInReceiver);
		super.onDestroy();
	}

	/**
	 * Runs its body only while the category list is null or empty, which is the first call or a
	 * call after a sign-in cleared it.
	 */
	private void showUpdateFailure() {
		if (rankIndexes == null || rankIndexes.size() == 0) {
			IntentFilter inf = new IntentFilter("com.BriraRio.signin.success");
			// Unregistering first keeps repeated runs from registering the receiver twice.
			LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(
					signInReceiver);
			LocalBroadcastManager.getInstance(getSafeContext()).registerReceiver(
					signInReceiver, inf);
			cacheManager = CacheManager.getInstance(context);
			rankRepository = new RankRequest(getActivity(), this);
			// Fresh lists each run, and the new adapters below are bound to them.
			rankIndexes = new ArrayList<RankIndex>();

			rankItems = new ArrayList<RankItem>();

			indexAdapter = new RankIndexAdapter(getActivity(), indexListView,
					rankIndexes, 0);
			rankItemAdapter = new RankItemAdapter(getActivity(), rankItems);
			indexListView.setAdapter(indexAdapter);
			rankGridView.setAdapter(rankItemAdapter);

			indexAdapter.setListener(new OnIndexSelectedListener() {
				@Override
				public void onIndexSelected(int index) {
					refreshLayout.resetHeader();
					refreshLayout.setSwipeUpEnabled(true);
					selectedIndex2 = index;
					rankItemAdapter.notifyDataSetChanged();
					selectIndex();
					if (!TextUtils.isEmpty(pageSource)) {
						Map<String, String> values = new HashMap<String, String>();
						values.put("排行版块名称", rankIndexes.get(index).getTitle());
						AnalyticsUtils.trackEvent(getActivity(), pageSource,
								"书城排行版块点击量", values);
					}
				}
			});
			// Starts on the first category, matching the selectedPosition 0 given to the index
			// adapter.
			selectedIndex2 = 0;

			// Cached data is shown while the network request is still pending.
			loadCachedIndexes();
			fetchIndexes();

		}
	}

	/*
	 * Attempt to load cached indexes before fetch from network
	 */
	private void loadCachedIndexes() {
		// When the category list is cached it is shown, and loadCachedItems then adds the cached
		// first page of the selected category.
		@SuppressWarnings("unchecked")
		List<RankIndex> data = (ArrayList<RankIndex>) cacheManager
				.get(CACHE_KEY_INDEX);
		if (data != null) {
			rankIndexes.addAll(data);
			indexAdapter.notifyDataSetChanged();
			loadCachedItems();
		}
	}

	/*
	 * Attempt to load cached rank items before fetch items from network
	 */
	private boolean loadCachedItems() {
		// Reads the category list from the cache, not from rankIndexes, so the item key is built
		// from the same list the items were cached under. It returns true only when cached items
		// were added, and loadItems takes that as its refresh flag.
		@SuppressWarnings("unchecked")
		List<RankIndex> indexData = (ArrayList<RankIndex>) cacheManager
				.get(CACHE_KEY_INDEX);
		if (indexData == null || selectedIndex2 >= indexData.size()) {
			return false;
		}

		String cacheKey = CACHE_KEY_INDEX
				+ indexData.get(selectedIndex2).getUniqueid();

		@SuppressWarnings("unchecked")
		List<RankItem> itemData = (ArrayList<RankItem>) cacheManager
				.get(cacheKey);
		if (itemData != null) {
			rankItems.addAll(itemData);
			rankItemAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	/**
	 * Fetch full rank indexes data
	 */
	private void fetchIndexes() {
		UiHelper.showDefaultLoading(getActivity());
		final ArrayList<RankIndex> indexes = new ArrayList<RankIndex>();
		// The request fills indexes, and the callback copies them into rankIndexes only when
		// status is 0.
		rankRepository.loadRankIndexes(indexes, new BaseRequest.ResultCallback() {
			@Override
			public void onResult(int status, String message) {
				UiHelper.dismissLoading();
				if (status == 0) {
					emptyLayout.setVisibility(View.GONE);
					rankIndexes.clear();
					rankIndexes.addAll(indexes);
					indexAdapter.notifyDataSetChanged();
					// Cache full indexes data
					cacheManager.clear();
					cacheManager.put(CACHE_KEY_INDEX, indexes);
					// Reloads the items of the current selectedIndex2 against the new category
					// list.
					selectIndex();
				} else {
					// On failure the empty layout appears only if no cached categories are on
					// screen.
					if (rankIndexes == null || rankIndexes.size() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Called when a category is chosen and after categories arrive. It calls cancel on the request
	 * object, restarts paging at 0, refills from cache and then requests the first page.
	 */
	private void selectIndex() {
		rankRepository.cancel();
		pageNumber = 0;
		/*
		 * Clear items without notifying a dataset change. Cached items of the
		 * selected index are added again by loadCachedItems(); if it found any,
		 * the loaded page replaces them.
		 */
		rankItems.clear();

		// Setting the adapter again makes the grid read the list that was just cleared.
		rankGridView.setAdapter(rankItemAdapter);
		// If cached items were added, refresh is true, so the fetched first page replaces them
		// instead of following them as duplicates.
		loadItems(loadCachedItems());
	}

	/**
	 * Fetch rank items data. Be able to load more.
	 */
	private void loadItems(final boolean refresh) {
		if (rankIndexes != null && selectedIndex2 < rankIndexes.size()) {
			final ArrayList<RankItem> items = new ArrayList<RankItem>();
			final RankIndex selectedIndex = rankIndexes.get(selectedIndex2);
			User currentUser = new UserDbManager(getSafeContext())
					.getCurrentUser();
			if(currentUser != null){
				UiHelper.showDefaultLoading(getActivity());
				rankRepository.loadRankItems(items, currentUser.getUserId(),
						selectedIndex.getUniqueid(), selectedIndex.getType(),
						pageSize, pageNumber * pageSize, new BaseRequest.ResultCallback() {
					@Override
					public void onResult(int status, String uniqueId) {
						UiHelper.dismissLoading();
						if (status == 0) {
							// The callback's uniqueId is compared with the category selected now,
							// so a response for a category the user has left is dropped.
							if (uniqueId.equals(rankIndexes.get(selectedIndex2)
									.getUniqueid())) {
								if (refresh) {
									rankItems.clear();
								}
								rankItems.addAll(items);
								rankItemAdapter.notifyDataSetChanged();
								// pageNumber still holds the page just loaded, so the argument is
								// true for any page after the first.
								refreshLayout.setRefreshComplete(pageNumber > 0);
								String cacheKey = CACHE_KEY_INDEX
										+ selectedIndex.getUniqueid();

								cacheManager.remove(cacheKey);
								// only the first page is cached
								if (pageNumber < 1) {
									cacheManager.put(cacheKey, items);
								}
								pageNumber++;

								// A short page ends paging; for example 13 of 20 items disables
								// further swipe-up loads until another category is selected.
								if (items.size() < pageSize) {
									refreshLayout.setSwipeUpEnabled(false);
								}
							}
						} else {
							// On a failed request the swipe header is reset and the list is left
							// as it was.
							refreshLayout.resetHeader();
						}
					}
				});
			}
		}
	}

	@Override
	public void onRefresh(NeuSwipeRefreshLayout.RefreshDirection dir) {
		switch (dir) {
		case SWIPE_UP:
			loadItems(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the ranked items in the list it was given, which is the fragment's rankItems, so
	 * clearing or filling that list and notifying is enough to update the grid.
	 */
	private static class RankItemAdapter extends BaseAdapter {
		private List<RankItem> items;
		private LayoutInflater inflater;
		private Context context;
		private final int[] rankIconIds = { R.drawable.img_rank_num_1,
				R.drawable.img_rank_num_2, R.drawable.img_rank_num_3 };
		private UserDbManager userStore;

		public RankItemAdapter(Context context, List<RankItem> items) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.items = items;
			this.userStore = new UserDbManager(context);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Positions past the end return convertView unchanged without binding.
			if (position < getCount()) {
				RankItemViewHolder viewHolder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.cell_rank, parent,
							false);
					viewHolder = new RankItemViewHolder(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (RankItemViewHolder) convertView.getTag();
				}

				viewHolder.titleView.setText(items.get(position).getName());
				viewHolder.briefView.setText(items.get(position).getBrief());
				// The first three ranks show an icon and no text, and later ranks show their
				// number; position 0 uses the first icon and position 3 shows "4" with no
				// background.
				viewHolder.rankNumberView
						.setText(position > 2 ? String.valueOf(position + 1)
								: "");
				viewHolder.rankNumberView
						.setBackgroundResource(position > 2 ? 0
								: rankIconIds[position]);
				viewHolder.tagView.setVisibility(View.VISIBLE);
				/*
				 * Setup tagview according to object type
				 */
				if (items.get(position).getType() == 1) {
					viewHolder.tagView
							.setImageResource(R.drawable.img_store_badge_series);
				} else {
					// A book's badge depends on the signed-in user, and its index is capped at the
					// last badge, so any tag above the last index shows the last badge.
					User currentUser = userStore.getCurrentUser();
					viewHolder.tagView
							.setImageResource(AppConstants.badgeDrawableIds[Math
							                   				                    		.min(AppConstants.badgeDrawableIds.length - 1,
							                   				                    				items.get(position).getTag(currentUser))]);
				}
				/*
				 * Setup coverimage.
				 */
				ImageLoader2.getInstance().displayImage(items.get(position).getImage(),
						viewHolder.coverView, ImageLoader2.ImageType.BOOK_COVER);
			}
			return convertView;
		}

		private class RankItemViewHolder {
			ImageView coverView;
			ImageView tagView;
			TextView titleView;
			TextView briefView;
			TextView rankNumberView;

			public RankItemViewHolder(View parent) {
				coverView = (ImageView) parent
						.findViewById(R.id.cellrankBookCoverImageView);
				tagView = (ImageView) parent
						.findViewById(R.id.cellrankBookTagImageView);
				titleView = (TextView) parent
						.findViewById(R.id.cellrankBookTitleTextView);
				briefView = (TextView) parent
						.findViewById(R.id.cellrankBookBriefTextView);
				rankNumberView = (TextView) parent
						.findViewById(R.id.cellrankBookRankingNumberTextView);
			}
		}
	}

	/**
	 * Lists the categories and tracks the selected row itself, because views are recycled and the
	 * activated state must come from selectedPosition and not from the view.
	 */
	private class RankIndexAdapter extends BaseAdapter {
		private List<RankIndex> indexes;
		private LayoutInflater inflater;
		private OnIndexSelectedListener listener;
		private Context context;
		private ListView listView;
		private int selectedPosition;
		private final int[] indexIconIds = { R.drawable.img_rank_index_icon_0,
				R.drawable.img_rank_index_icon_1,
				R.drawable.img_rank_index_icon_2,
				R.drawable.img_rank_index_icon_3,
				R.drawable.img_rank_index_icon_4, };

		public RankIndexAdapter(Context context, ListView listView,
				List<RankIndex> indexes, int selectedPosition) {
			this.context = context;
			this.listView = listView;
			inflater = LayoutInflater.from(this.context);
			this.indexes = indexes;
			this.selectedPosition = selectedPosition;
		}

		@Override
		public int getCount() {
			return indexes == null ? 0 : indexes.size();
		}

		@Override
		public Object getItem(int position) {
			return indexes == null ? null : indexes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setListener(OnIndexSelectedListener listener) {
			this.listener = listener;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			IndexViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cell_rank_index,
						parent, false);
				viewHolder = new IndexViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (IndexViewHolder) convertView.getTag();
			// Recycled views get their activated state set again on every bind.
			viewHolder.rootLayout.setActivated(selectedPosition == position);
			viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedPosition != position) {
						// The old row is deactivated only if it is on screen, at child index
						// selectedPosition minus the first visible position; for example a first
						// visible position of 4 and a selected position of 6 give child 2. An
						// off-screen row is corrected by getView when it is bound again.
						int currentPosition = listView
								.getFirstVisiblePosition();
						int lastPosition = listView.getLastVisiblePosition();

						if (selectedPosition >= currentPosition
								&& selectedPosition <= lastPosition) {
							listView.getChildAt(
									selectedPosition - currentPosition)
									.setActivated(false);
						}
						selectedPosition = position;
						v.setActivated(true);

						if (listener != null) {
							listener.onIndexSelected(position);
						}
					}
				}
			});
			// Icons repeat every five rows, so position 7 uses icon 2.
			viewHolder.iconView.setImageResource(indexIconIds[position
					% (indexIconIds.length)]);
			viewHolder.titleView.setText(indexes.get(position).getTitle());
			return convertView;
		}

		private class IndexViewHolder {
			RelativeLayout rootLayout;
			ImageView iconView;
			TextView titleView;

			public IndexViewHolder(View parent) {
				rootLayout = (RelativeLayout) parent
						.findViewById(R.id.cellrankindexRootRLayout);
				iconView = (ImageView) parent
						.findViewById(R.id.cellrankindexImageView);
				titleView = (TextView) parent
						.findViewById(R.id.cellrankindexTextView);
			}
		}

	}

	/**
	 * Callback from the index adapter; it runs only when a different row is tapped.
	 */
	private interface OnIndexSelectedListener {
		public void onIndexSelected(int index);
	}

	@Override
	public String getPageName() {
		return "书城排行页";
	}

	/**
	 * When set, category clicks are tracked under this source; while it is empty they are not
	 * tracked.
	 */
	private String pageSource;

	public void setPageSource(String pageSource) {
		this.pageSource = pageSource;
	}
}
