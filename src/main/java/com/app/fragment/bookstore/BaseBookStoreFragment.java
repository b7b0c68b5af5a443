/*
 * Supplies the shared state and behaviour for bookstore grid fragments. onAttach stores the host
 * activity as the context, and onCreate then uses it to open the user and book stores, read the
 * current user, make sure an all-brands label exists and start a thread pool. A handler reacts to
 * message codes in two ways: it recalculates whether more goods can be paged in and refreshes the
 * grid, or it shows and hides loading and error feedback. Results from started activities and
 * popups come back through onActivityResult and gridListener, which update stored goods, start
 * purchases or open detail screens, then call hooks that subclasses override.
 */
package com.app.fragment.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.app.R;
import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.activity.BookStoreMainActivity;
import com.BriraRio.activity.SeriesDetailActivity;
import com.daldaro.app.MainApplication;
import com.book.customerview.BasePopup;
import com.book.customerview.BookStoreGridView;
import com.book.customerview.GoodsGridAdapter;
import com.book.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookLabel;
import com.BriraRio.data.Goods;
import com.BriraRio.data.SeriesInfo;
import com.BriraRio.data.User;
import com.BriraRio.downloadmanager.DownloadController;
import com.BriraRio.purchase.BuyHelper;
import com.app.fragment.BaseFragment;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base fragment for bookstore pages.
 */
public abstract  class BaseBookStoreFragment extends BaseFragment {

	/**
	 * Single-method listener, stored in callback through setListener.
	 */
	public interface StoreCallback {
		void onComplete();
	}
	
	public UserDbManager userDao = null;
	public BookDao bookDao = null;
	public BookstoreClient onlineUpdater = null;
	public User user = null;
	public boolean isTablet = false;
	public boolean isLoggedIn = false;
	public int userId = -1;
	protected String categoryId = "0";
	protected String subCategoryId = "-1";
	protected int pageIndex = 0;
	protected int currentPage = 0;
	protected int pageLimit = 99;
	protected int selectedIndex = -1;
	/**
	 * showUpdateFailure reads the status code of this last server reply.
	 */
	public BaseModel response = new BaseModel();
	protected BookLabel allBrandLabel = null;
	protected List<Goods> goodsList = new ArrayList<Goods>();
	protected boolean autoRefresh = true;
	protected boolean hasMoreData = false;
	/**
	 * Compared with arg2 of handler messages: a message is applied only when its arg2 equals this
	 * value or is -1.
	 */
	protected int storeType = 0;
	
	/**
	 * Set in onDestroy; the handler checks it to drop grid updates that arrive after the fragment
	 * is gone.
	 */
	protected boolean isDestroyed = false;
	protected boolean isLoading = false;
	protected boolean isRefreshing = false;
	protected ExecutorService threadPool;
	protected Activity activity;

	protected DownloadController downloadManager;
	public Context context;
	protected PopupWindow popupWindow;
	public BasePopup popupDialog;

	protected PullToRefreshAdapterView pullToRefreshView;
	protected BookStoreGridView gridView;
	
	public View contentView;
	public View headerView;
		
	/**
	 * Uses the looper of the thread that constructs the fragment. Message codes: 0 rechecks paging
	 * and refreshes the grid, 13 shows the loading view, 14 reports a failed update, and 17
	 * reports a network error.
	 */
	@SuppressLint("HandlerLeak")
	protected final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				
				// Skips the message once the fragment is destroyed, or when it was meant for a
				// different store type; an arg2 of -1 targets every type.
				if (isDestroyed || (msg.arg2 != BaseBookStoreFragment.this.storeType && msg.arg2 != -1))
					return;

				GoodsGridAdapter goodsGridAdapter = null;

				goodsGridAdapter = (GoodsGridAdapter) gridView.getOriAdapter();

				
				// Page size for the more-data test: 42 items on tablets, 24 on phones.
				int thresHold;
				
				if(AppUtils.isTablet(BaseBookStoreFragment.this.activity.getApplicationContext())){
					thresHold = 42;
				}else{
					thresHold = 24;
				}
				
				List<Goods> goodsList = goodsGridAdapter.getGoodsList();

				/** 判断是否还有下载的数据 */
				if (goodsList.size() % thresHold == 0 && goodsList.size() > 0) {
					// A full last page means more may follow. On a phone, 48 items gives 48 % 24
					// == 0 and sets hasMoreData, while 50 items clears it. Store type 2 also stops
					// at 120, so 120 items there clears it even though 120 is a multiple of 24.
					if(BaseBookStoreFragment.this.storeType == 2) {
						if(goodsList.size() < 120){
							hasMoreData = true;
						} else {
							hasMoreData = false;
						}
					} else {
						hasMoreData = true;
					}
				} else {
					hasMoreData = false;
				}
				
				
					
				if (goodsGridAdapter != null) {
					goodsGridAdapter.notifyDataSetChanged();
				}
				break;
				
			case 14:
				UiHelper.dismissLoading();
				showUpdateFailure();
				// Stamps the pull-to-refresh header with the current time even though the update
				// failed.
				if(pullToRefreshView != null){
					pullToRefreshView.setLastUpdated("更新于:"
							+ AppUtils.formatNow());
				}
				break;
			case 17:
				UiHelper.dismissLoading();
				ToastUtils.showToast(context, getResources().getString(R.string.net_connection_err), 1000);
				break;
				
			case 13:
				UiHelper.showDefaultLoading(context);
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	private PurchaseHelper.PurchaseCallback purchaseCallback = new PurchaseHelper.PurchaseCallback() {
		
		
		@Override
		public void onPurchaseFinished() {
			
		}
		
	};

	/**
	 * Relies on context and activity set in onAttach, which runs before onCreate. The label named
	 * 全部品牌 is read from the book store; if absent, it is created with id 9999 and saved, so
	 * allBrandLabel is non-null afterwards.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.onlineUpdater = new BookstoreClient(this.context);
		this.userDao = new UserDbManager(this.context);
		this.bookDao = new BookDao(this.context);
		this.user = this.userDao.getCurrentUser();
		this.isLoggedIn = AppUtils.isLoggedIn(this.context);
		this.userId = this.user.getUserId();
		this.allBrandLabel = this.bookDao.getLabelByName("全部品牌");
		if (this.allBrandLabel == null) {
			this.allBrandLabel = new BookLabel();
			this.allBrandLabel.setId(9999);
			this.allBrandLabel.setName("全部品牌");
			this.bookDao.saveLabel(this.allBrandLabel);
		}
		this.isTablet = AppUtils.isTablet(this.activity);
		this.threadPool = Executors.newCachedThreadPool();
		this.bindCallbacks();
		
	}

	/**
	 * When hosted in BookStoreMainActivity, hands gridListener to the activity as its
	 * dialogHelper. The cast to MainApplication requires the host application to be that class.
	 */
	private void bindCallbacks() {
		if (this.activity instanceof BookStoreMainActivity)
			((BookStoreMainActivity) this.activity).dialogHelper =
				this.gridListener;
		this.downloadManager = 
				((MainApplication) this.getActivity().getApplication())
				.getDownloadManager();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Returning true consumes every touch on the fragment's root view, so touches are not
		// passed on to views behind it.
		view.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}	
		});
	}
	
	/**
	 * Builds a message for handler case 0. The argument goes into arg1, not what, and the caller
	 * sets arg2 to pick the store type.
	 */
	private Message createMessage(int what){
		Message msg = this.handler.obtainMessage();
		msg.what = 0;
		msg.arg1 = what;
		return msg;
	}
	
	/**
	 * Shows the update-failed toast only when the grid exists, the last response status is
	 * anything other than "0" and the fragment is attached. Any exception from resources or the
	 * toast is ignored.
	 */
	private void showUpdateFailure(){
		if (this.gridView != null) {
			if (!this.response.getStatuscode().equals(
					"0")) {
				if(this.isAdded()){
					try{
						ToastUtils.showToast(this.context, getResources()
								.getString(R.string.update_failed), 1000);
					}catch(Exception e){
						
					}
				}
			}
		}
	}

	/**
	 * Empty by default; subclasses override these load-stage hooks.
	 */
	protected void onPreLoad() {
	}

	protected void onGoodsLoaded(List<Goods> goodsList) {
	}

	protected void onPostLoad() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Results under these two request codes go through the same path as popup results
		// delivered to gridListener.
		case 101:
		case 102:
			this.gridListener.onIntentResult(data);
			break;
		case 3:
			if (data != null) {
				int bookId = data.getIntExtra("book_id", -1);
				if (bookId != -1) {
					Goods orderGoods = this.bookDao.getGoodsById(bookId);
					// A cancelled order sets the goods' bookstore flag to -1 in storage and
					// removes the first list entry with the same id.
					if (resultCode == Activity.RESULT_CANCELED) {
						orderGoods.setBookstoreBook(-1);
						this.bookDao.updateGoods(orderGoods);
						if(this.goodsList != null){
							for(int i = 0; i < this.goodsList.size(); i++){
								if(orderGoods.getId() == this.goodsList.get(i).getId()){
									this.goodsList.remove(this.goodsList.get(i));
									break;
								}
							}
						}
					}
					// Runs for both outcomes. The case 0 message is delayed 10 ms and carries arg2
					// -1, so it rechecks paging for any store type and refreshes the grid;
					// onBookPurchased then lets subclasses react.
					Message goodsListMessage = createMessage(2);
					goodsListMessage.arg2 = -1;
					this.handler.sendMessageDelayed(goodsListMessage, 10);
					this.onBookPurchased();
				}
			}
			break;
		// Re-reads login state and user id from storage after this request returns.
		case 2:
			this.isLoggedIn = AppUtils.isLoggedIn(this.context);
			this.userId = this.userDao.getCurrentUser().getUserId();
			break;
		// Ends the application's pending sync whatever the result; a purchase starts only when the
		// result carries isBuy set to true.
		case 6:
			((MainApplication) this.activity.getApplication()).endPendingSync();
			if (data != null) {
				boolean isBuy = data.getBooleanExtra("isBuy", false);
				if (!isBuy) {
					break;
				}
				int goodsId = data.getIntExtra("book_id", -1);
				int shopId = data.getIntExtra("shop_id", -1);
				int seriesId = data.getIntExtra("series_id", -1);
				Book book = this.bookDao.getBookById(goodsId);

				// Missing ids default to -1. The book's name and price come from local storage,
				// and the purchase starts as if pressed at the engine button position.
				BuyHelper helper = new BuyHelper(this.context,
						goodsId,
						false,
						-1,
						book.getName(),
						book.getPrice(),
						0,
						new PurchaseHelper(this.context, this.purchaseCallback),
						shopId,
						seriesId
				);
				helper.onBuyButtonClick(BuyHelper.ButtonPosition.BTN_POSITION_ENGINE);
			}
			break;
		default:
			break;
		}
	}
	
	public void setListener(StoreCallback listener) {
		this.callback = listener;
	}
	/**
	 * Empty hook, called after a result for request code 3.
	 */
	public void onBookPurchased() {
	}

	public final BasePopup.OnPopupResultListener gridListener = new BasePopup.OnPopupResultListener() {

		@Override
		public void onIndexSelected(int position) {
			// The position argument is sent to the detail screen as the book id.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("book_id", position);
			intent.putExtras(bundle);
			intent.setClass(BaseBookStoreFragment.this.context, BookDetailActivity.class);
			intent.putExtra("BOOK_DETAIL_FROM", getOpenFrom());
			startActivity(intent);

		}

		@Override
		public void onIntentResult(Intent data) {
			// Closes popupWindow and calls onPopupClosed before reading the result, so both happen
			// even when data is null.
			BaseBookStoreFragment.this.dismissPopup(BaseBookStoreFragment.this.popupWindow);
			BaseBookStoreFragment.this.onPopupClosed();

			if (data != null) {
				int type = data.getIntExtra("popup_type", -1);
				// Only popup type 4 changes the filter, and never on store type 9; the grid
				// adapter is then refreshed.
				if (type == 4
						&& BaseBookStoreFragment.this.storeType != 9) {
					BaseBookStoreFragment.this.onFilterChanged();
					if(BaseBookStoreFragment.this.gridView != null){
						BaseAdapter baseAdapter = (BaseAdapter) BaseBookStoreFragment.this.gridView.getAdapter();
						if(baseAdapter != null){
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

		@Override
		public void onSeriesSelected(SeriesInfo series) {
			// Logs the cover tap with the series name, then passes the series' id, logo, bundle,
			// name, description, publisher and ages text to the series detail screen.
			AnalyticsUtils.trackEvent(BaseBookStoreFragment.this.context,
					"StoreAllViewCellCover", series.getName());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("seriesid", series.getId());
			bundle.putString("series_logo_url", series.getLogo_path());
			bundle.putInt("bundle_id", series.getBundleId());
			bundle.putString("seriesname", series.getName());
			bundle.putString("content", series.getDesc());
			bundle.putString("publisher_name", series.getPublisher_name());
			bundle.putString("ages_text", series.getAges_text());
			intent.putExtras(bundle);
			intent.setClass(BaseBookStoreFragment.this.context,
					SeriesDetailActivity.class);
			intent.putExtra("SERIES_DETAIL_FROM", getOpenFrom());
			BaseBookStoreFragment.this.startActivity(intent);
		}

	};
	/**
	 * Empty hooks, called from gridListener.onIntentResult.
	 */
	public void onPopupClosed() {
	}
	public void onFilterChanged() {
	}

	public void onDataReset() {
	}
	
	/**
	 * Accepts null and dismisses only a popup that is currently showing.
	 */
	private void dismissPopup(PopupWindow popup) {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
	private void clearGoods(List<Goods> goodsList) {
		if (goodsList != null) {
			goodsList.clear();
		}
	}

	/**
	 * Marks the fragment destroyed first so queued grid messages are dropped, then empties
	 * goodsList and closes popupDialog.
	 */
	@Override
	public void onDestroy() {
		this.isDestroyed = true;
		this.clearGoods(this.goodsList);
		this.dismissPopup(this.popupDialog);
		super.onDestroy();
	}

	/**
	 * Stores the host activity as both activity and context; onCreate depends on both being set.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.context = activity;
	}

	/**
	 * Set through setListener.
	 */
	public StoreCallback callback;
	
}
