/*
 * Shows a grid of book categories for one of six age groups chosen by radio buttons, and moves an
 * arrow under the chosen button. Each age group's list is kept in sortLists under its index, 0 to
 * 5. Choosing a group shows any list already in memory, then a SortLoadTask fills it from the disk
 * cache and, when needed, from the server, pushing each stage to the adapter through progress
 * updates. One age index selects from every static table, so AGE_LABEL_IDS,
 * AGE_LABEL_SELECTED_IDS, BOOK_CACHE_KEYS, SORT_CACHE_KEYS and RADIO_ID_BY_INDEX must stay in the
 * same order. Tapping a cell opens the detail screen for that category.
 */
package com.app.fragment.bookstore;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.telvitor.R;
import com.BriraRio.activity.SortDetailActivity;
import com.book.customerview.BookStoreGridView;
import com.book.customerview.ItemListAdapter;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.SortInfo;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ConfigPrefs;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;

import java.util.ArrayList;

public class BookStoreSortFragment extends BaseBookStoreFragment implements View.OnClickListener{
	private BookStoreGridView sortGrid;
	/**
	 * Category lists by age index; a null or absent entry means nothing is loaded for that age.
	 */
	private SparseArray<ArrayList<SortInfo>> sortLists;
	private View rootView;
    /**
     * Sized from AGE_LABEL_IDS, so there are six buttons, each at the same index as its key in
     * RADIO_ID_BY_INDEX.
     */
    private RadioButton[] ageButtons = new RadioButton[AGE_LABEL_IDS.length];
    /**
     * Current age index; the cell factory and the item click handler both read it to pick the
     * list.
     */
    private int selectedAge;
    
    private ImageView downArrow;
    /**
     * Arrow x offsets in pixels, one for each age button, computed once in initViews.
     */
    private int arrowPositions[];
    
    private SortLoadTask loadTask;
    private ItemListAdapter<SortInfo> sortAdapter;
    /**
     * Reuses a recycled cell when one is given, keeping its ImageView in the tag to skip the
     * lookup. A position beyond the current list returns the cell without loading a new image.
     */
    private ItemListAdapter.ItemViewProvider cellFactory = new ItemListAdapter.ItemViewProvider() {
		@Override
		public View provideView(int position, View recycledView) {
			ImageView imageViewHolder;
			View cellView;
			if (recycledView == null) {
				cellView = View.inflate(context, R.layout.sort_cell, null);
				imageViewHolder = (ImageView) cellView.findViewById(R.id.sort_img);
				cellView.setTag(imageViewHolder);
			} else {
				cellView = recycledView;
				imageViewHolder = (ImageView) cellView.getTag();
			}
			ArrayList<SortInfo> dataList = sortLists.get(selectedAge);
			if (dataList != null && position < dataList.size()) {
				ImageLoader2.getInstance().displayImage((dataList).get(position).getLogo(), imageViewHolder, ImageLoader2.ImageType.SORT_IMAGE);
				
			}
			return cellView;
		}
	};

    /**
     * Returns true when no list is loaded and false as soon as one is found, checking keys 0 up to
     * size()-1. For example, with only age 3 stored, size() is 1, key 0 is null and the result is
     * true.
     */
    public boolean bindCallbacks() {
        if (sortLists != null) {
            for (int i = 0; i < sortLists.size(); i++) {
                if (sortLists.get(i) != null) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Normal label for each age button; on tablets the matching entry of the selected table
     * replaces the chosen button's label.
     */
    private static final int AGE_LABEL_IDS[] = {
            R.string.all, R.string.age_3_6, R.string.age_6_9, 
            R.string.age_9_12, R.string.age_12_15, R.string.age_15_18
    };

    private static final int AGE_LABEL_SELECTED_IDS[] = {
            R.string.all_selected, R.string.age_3_6_selected, R.string.age_6_9_selected, 
            R.string.age_9_12_selected, R.string.age_12_15_selected, R.string.age_15_18_selected,

    };

    /**
     * Preference flag for each age; a true flag forces a server reload even when a list is already
     * in memory or cached.
     */
    private static final String BOOK_CACHE_KEYS[] = {
            "books_all", "books_3_6", "books_6_9", 
            "books_9_12", "books_12_15", "books_15_18"
    };

    /**
     * Disk cache key for each age's category list.
     */
    private static final String SORT_CACHE_KEYS[] = {
            "acache_category_books_all", "acache_category_books_3_6", "acache_category_books_6_9", 
            "acache_category_books_9_12", "acache_category_books_12_15", "acache_category_books_15_18"
    };

    /**
     * Keys are inserted as 0 to 5 in order, so the internal index that indexOfValue returns for a
     * radio id equals the age index.
     */
    private static final SparseIntArray RADIO_ID_BY_INDEX = new SparseIntArray() {
        {
            put(0, R.id.radio_all);
            put(1, R.id.radio_3_6);
            put(2, R.id.radio_6_9);
            put(3, R.id.radio_9_12);
            put(4, R.id.radio_12_15);
            put(5, R.id.radio_15_18);
        }
    };

    private static final String LOG_TAG = "BookStore_Sort_Fragment";
    
    private CacheManager cacheManager;

    public BookStoreSortFragment() {
        sortLists = new SparseArray<ArrayList<SortInfo>>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The view and its setup are kept across onCreateView calls; only the first call inflates
    	// and wires them.
    	if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sort_layout, container, false);
            initCache();
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initCache() {
        storeType = 9;
        cacheManager = CacheManager.get(context);
    }

    private void initViews() {
        sortGrid = (BookStoreGridView)rootView.findViewById(R.id.gridview_sort);
        sortAdapter = new ItemListAdapter<SortInfo>();
        sortAdapter.setEnabled(true);
        sortAdapter.setViewProvider(cellFactory);
        sortGrid.setAdapter(sortAdapter);
        
        downArrow = (ImageView)rootView.findViewById(R.id.down_arrow_img);
		// Each button fills a sixth of the usable width, and the arrow sits near the centre of its
		// button's slot.
		arrowPositions = new int[6];
		// On tablets the buttons share the screen width minus 100dp, starting 40dp in; the first
		// arrow sits half a slot (a twelfth) in, less 15dp, and each next one a full slot further.
		if (AppUtils.isTablet(context)) {
			arrowPositions[0] = AppUtils
					.dip2px(40.0F, context)
					+ (AppUtils.getScreenWidth()- AppUtils.dip2px(100.0F, context)) / 12
					- AppUtils.dip2px(15.0F, context);
			for (int i = 1; i < 6; i++) {
				arrowPositions[i] = arrowPositions[i - 1]
						+ (AppUtils.getScreenWidth() - AppUtils
								.dip2px(100.0F, context)) / 6;
			}
		} else {

			// On phones, for example, a 1080px screen where dip2px(30) gives 90 puts the first
			// arrow at 90 - 45 = 45, the next at 225, and so on in steps of 180.
			arrowPositions[0] = AppUtils.getScreenWidth() / 12
					- AppUtils.dip2px(30.0F, context) / 2;
			for (int i = 1; i < 6; i++) {
				arrowPositions[i] = arrowPositions[i - 1]
						+ AppUtils.getScreenWidth() / 6;
			}
		}

        // Collects the buttons in age order through RADIO_ID_BY_INDEX.
        for (int i = 0; i < ageButtons.length; i++) {
            ageButtons[i] = (RadioButton)rootView.findViewById(RADIO_ID_BY_INDEX.get(i));
        }

        for (RadioButton rb : ageButtons) {
            rb.setOnClickListener(this);
        }

        sortGrid = (BookStoreGridView)rootView.findViewById(R.id.gridview_sort);
        sortGrid.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        AppUtils.playClickSound(context);
                        // Without a network only a toast appears; a position past the end of the
                        // list opens nothing.
                        if (!AppUtils.isNetworkAvailable(activity)) {
                            UiHelper.showToast(activity, getString(R.string.net_error));
                        } else if (sortLists.get(selectedAge) != null && position < sortLists.get(selectedAge).size()) {
                            Intent intent = new Intent(context, SortDetailActivity.class);
                            intent.putExtra("age", selectedAge);
                            intent.putExtra("title", (sortLists.get(selectedAge)).get(position).getName());
                            intent.putExtra("cat", (sortLists.get(selectedAge)).get(position).getCat());
                            // The cast to Serializable lets the sub-list go into the intent as an
                            // extra.
                            intent.putExtra("sublist", (java.io.Serializable) (sortLists.get(selectedAge)).get(position).getSubSortList());
                            startActivity(intent);
                            AnalyticsUtils.onEvent(
                            		                context,
                                              "分类页点击分类",
                                              "年龄：" + getString(AGE_LABEL_IDS[selectedAge]) + "_类别："
                                                      + (sortLists.get(selectedAge)).get(position).getName());
                        }
                    }
                });
    }

	/**
	 * Checks the radio button for the selected age and moves the arrow to it, falling back to
	 * index 0 when selectedAge is outside 1 to 5.
	 */
	public void showUpdateFailure() {
    	int age = 0;
		if (selectedAge > 0 && selectedAge < ageButtons.length) {
			age = selectedAge;
		}
		ageButtons[age].setChecked(true);
		updateArrow(RADIO_ID_BY_INDEX.get(age));
    }
    
    private void updateArrow(int id) {
		// An id not in the map gives -1, which is clamped to index 0.
		int index = RADIO_ID_BY_INDEX.indexOfValue(id);
		if (index <= 0) {
			index = 0;
		}
		downArrow.setX(arrowPositions[index]);
		if (AppUtils.isTablet(context)) {
			updateLabels(ageButtons[index], index);
		}
	}

	/**
	 * Resets every label to its normal text, then gives the chosen button its selected variant.
	 */
	private void updateLabels(RadioButton selectedButton, int selectedIndex) {
        for (int i = 0; i < ageButtons.length; i++) {
            ageButtons[i].setText(AGE_LABEL_IDS[i]);
        }
        selectedButton.setText(AGE_LABEL_SELECTED_IDS[selectedIndex]);
    }

    private ArrayList<SortInfo> getCachedList(final int position) {
        ArrayList<SortInfo> dataList = this.sortLists.get(position);
        return (dataList == null) ? null : dataList;
    }

    /**
     * Returns the cached object only when it is an ArrayList, and null otherwise; the element type
     * is not checked, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<SortInfo> loadFromCache(int forAge) {
        Object obj = this.cacheManager.get(SORT_CACHE_KEYS[forAge]);
        if (!(obj instanceof ArrayList<?>) || obj == null) {
            return null;
        }
        return (ArrayList<SortInfo>)obj;
    }

    /**
     * Drops both the in-memory entry and the disk cache entry for the age, so the next selection
     * loads from scratch.
     */
    private void clearSortCache(int forAge) {
        if ((this.sortLists).get(forAge) != null) {
            (this.sortLists).put(forAge, null);
        }
        this.cacheManager.remove(SORT_CACHE_KEYS[forAge]);
    }

    /**
     * Loads one age's list off the main thread. Progress value CACHED_FLAG tells the main thread
     * to show the loading dialog, and LOADING_FLAG pushes the current list to the adapter.
     */
    private class SortLoadTask extends AsyncTask<Integer, Integer, Void> {
        private static final int CACHED_FLAG = 0;
        private static final int LOADING_FLAG = 1;

        private int position;

        @Override
        protected Void doInBackground(Integer... params) {
            return loadSortsInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoad(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        /**
         * If nothing is in memory, it tries the disk cache and shows the result. Then, unless
         * cancelled, it fetches from the server when the age's flag is set or nothing was found,
         * storing a successful result in memory and on disk.
         */
        protected Void loadSortsInBackground(Integer... params) {
            position = params[0];
            boolean dataExists = BookStoreSortFragment.this.sortLists.get(position) != null;
            boolean loadedFromCache = false;
            if (!dataExists) {
                ArrayList<SortInfo> dataList = BookStoreSortFragment.this.loadFromCache(position);
                loadedFromCache = dataList != null;
                if (loadedFromCache) {
                    ArrayList<SortInfo> curList = BookStoreSortFragment.this.sortLists.get(position);
                    if (curList != null) {
                        curList.clear();
                    } 
                    BookStoreSortFragment.this.sortLists.put(position, new ArrayList<SortInfo>(dataList));
                }
                publishProgress(LOADING_FLAG);
            }
            if (!isCancelled()) {
                BookStoreSortFragment.this.onlineUpdater.setUserId(BookStoreSortFragment.this.userDao.getCurrentUser().getUserId());
                if ((ConfigPrefs.getBooleanFlag(BookStoreSortFragment.this.context, BOOK_CACHE_KEYS[position])
                        || !(dataExists || loadedFromCache)) && !isCancelled()) {
                    publishProgress(CACHED_FLAG);
                    // With no list in memory, an empty one is registered and filled in place. With
                    // an existing list, a fresh list is filled instead, so the shown one stays as
                    // it is until the success branch swaps the new one in.
                    ArrayList<SortInfo> dataList = BookStoreSortFragment.this.sortLists.get(position);
                    if (dataList == null) {
                        BookStoreSortFragment.this.sortLists.put(position, new ArrayList<SortInfo>());
                        dataList = BookStoreSortFragment.this.sortLists.get(position);
                    } else {
                        dataList = new ArrayList<SortInfo>();
                    }
                    BaseModel model = BookStoreSortFragment.this.onlineUpdater.loadSortList(dataList, position);
                    if (model.getStatuscode().equals("0")) {
                        // For example, a reply with 4 categories becomes 5, with the added all
                        // entry (cat "0") first; a reply with a single category gets no such
                        // entry.
                        if (dataList.size() > 1) {
                            SortInfo sort = new SortInfo();
                            sort.setName(BookStoreSortFragment.this.getString(R.string.str_all));
                            sort.setCat("0");
                            sort.setLogo("drawable://2130837590");
                            dataList.add(0, sort);
                        }
                        BookStoreSortFragment.this.sortLists.put(position, dataList);
                        BookStoreSortFragment.this.cacheManager.put(SORT_CACHE_KEYS[position], dataList);
                    } else {
                        UiHelper.showToast(BookStoreSortFragment.this.context, model.getError());
                        // On failure, data that existed before the fetch is kept, and only a list
                        // created for this fetch is cleared, together with its disk cache entry.
                        if (!(dataExists || loadedFromCache)) {
                            BookStoreSortFragment.this.clearSortCache(position);
                        }
                    }
                    publishProgress(LOADING_FLAG);
                }
            }
            return null;
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            switch (values[0]) {
                case CACHED_FLAG:
                    try {
                    	UiHelper.showLoading(BookStoreSortFragment.this.context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LOADING_FLAG:
                    if (!isCancelled()) {
                        // Skipped after cancellation, so a task for an age the user has left does
                        // not overwrite the grid.
                        sortAdapter.setItems(sortLists.get(position));
                    }
                    break;
            }
        }

        protected void finishLoad(Void result) {
            super.onPostExecute(result);
            UiHelper.dismissLoading();
        }
    }

    /**
     * Selects an age by index and starts loading it; position must be 0 to 5 because it indexes
     * the static key tables.
     */
    public void createMessage(int position) {
        selectedAge = position;
        loadSorts(position);
    }

    /**
     * Shows the in-memory list at once, if there is one, and then always starts a task that may
     * replace it.
     */
    private void loadSorts(final int position) {
        ArrayList<SortInfo> dataList = getCachedList(position);
        if (dataList != null) {
            sortAdapter.setItems(dataList);
        }
        loadTask = new SortLoadTask();
        loadTask.execute(position);
    }

    @Override
    public void onClick(View v) {
        AppUtils.playClickSound(context);
        // Cancels any running task before switching, so at most one task started here is still
        // active.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        selectedAge = RADIO_ID_BY_INDEX.indexOfValue(v.getId());
        if (selectedAge < 0) {
            // A view whose id is not an age radio button is treated as a programming error and
            // throws.
            throw new RuntimeException(LOG_TAG + "：未处理这个控件的onClick事件");
        }
        updateArrow(v.getId());
        loadSorts(selectedAge);
    }

	@Override
	public String getPageName() {
		return "分类页";
	}
}
