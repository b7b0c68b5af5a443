/*
 * Hosts a three-page pager of shelf, favorites and purchased fragments under a tab strip, and on a
 * first launch also starts an update service, requires an SD card, refreshes red-point flags and
 * may show a daily gold animation or an account notice. The fragments list is filled in pager
 * order, so a pager position doubles as an index into it. The two stored fragments are cross-wired
 * so that download progress and deletions in one are pushed to the other. The selected page is
 * saved in the application object on every page change and restored when the pager is next built.
 * Results from the gold animation and from request code 6 are handled in onActivityResult.
 */
package com.BriraRio.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvolix.R;
import com.BriraRio.adapter.TabFragmentAdapter;
import com.BriraRio.adapter.TabFragmentAdapter.TabPage;
import com.daldaro.app.MainApplication;
import com.book.customerview.MyViewPager;
import com.BriraRio.data.BaseModel;
import com.app.fragment.BaseFragment;
import com.app.fragment.FavoritesFragment;
import com.BriraRio.fragment.account.AccountMoveFragment;
import com.BriraRio.fragment.bookshelf.BookShelfFragment;
import com.app.fragment.bookshelf.PurchasedFragment;
import com.solvolix.net.UpdateService;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AppUtils;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppRouter;
import com.book.utils.BookDownloadHelper;
import com.book.utils.ConfigPrefs;
import com.book.utils.NetworkUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.widget.RoundedRectangleScrollTab;
import com.kongyu.project.ApkEditorLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 书架页<br>
 * 包括： 书架、收藏、已购
 */
public class BookShelfAndCloudActivity extends BaseTabStoreShelfActivity {
	public MyViewPager viewPager;
	public RoundedRectangleScrollTab tabStrip;
	public Button deleteButton;
	private ShelfPagerAdapter pagerAdapter;

	/**
	 * These indices must stay 0, 1, 2 and match the order pages are added in initViewPager,
	 * because fragments.add(index, ...) is called in that order and positions are looked up by
	 * index.
	 */
	private final int shelfTab = 0;
	private final int favoriteTab = 1;
	private final int purchasedTab = 2;
	/**
	 * Both fragments are created with the activity so that initViews can attach callbacks to them
	 * before the pager exists.
	 */
	private BookShelfFragment shelfFragment = new BookShelfFragment();
	private PurchasedFragment purchasedFragment = new PurchasedFragment();
	/**
	 * Written from a background thread in refreshLocalBooks; it only ever changes from false to
	 * true.
	 */
	private boolean syncDone = false;

	ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private BookstoreClient onlineUpdater = null;
	/**
	 * The third title is empty; initViewPager passes its own literal for the purchased page
	 * instead.
	 */
	private String[] tabTitles = { "书架", "收藏", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.activity_shelf_container);

		ApkEditorLoader.load(this);
		onlineUpdater = new BookstoreClient(context);
		// The extra defaults to false, so all the startup work below runs only when the caller
		// sets it.
		boolean isFirstStart = getIntent().getBooleanExtra("isFirstStart",
				false);
		if (isFirstStart) {
			Intent intent = new Intent(getApplicationContext(),
					UpdateService.class);
			intent.putExtra("get_info_with_download", false);
			startService(intent);

			// Finishing here and returning means the views and pager are never set up when no SD
			// card is present.
			if (!AppUtils.isSdCardAvailable()) {
				ToastUtils.show(this, getResources().getString(R.string.no_sdcard),
						Toast.LENGTH_LONG);
				finish();
				return;
			}
			// The red-point check runs off the main thread after a 300 ms pause, and only the
			// preference writes are posted back to the main handler.
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (getCurrentUser() != null) {
						onlineUpdater.checkRedPoints(getCurrentUser()
								.getUserId());
						UiHelper.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// A pending holiday action is consumed: it is cleared and the red
								// point is turned on; without one, the red point is turned off.
								if (ConfigPrefs.isHolidayActionEnabled(context)) {
									ConfigPrefs.setHolidayAction(context, false);
									ConfigPrefs.setRedPoint(context, true);
								} else {
									ConfigPrefs.setRedPoint(context, false);

								}
							}
						});
					}
				}
			}.start();

			// Guests and logged-in users without a mobile number get the daily gold check. Users
			// with a mobile number get the affiche request only when their pin is valid and the
			// affiche state is 0.
			if (!AppUtils.isGuest( this, getCurrentUser())) {
				if (TextUtils.isEmpty(getCurrentUser().getMobile())) {
					showDailyGoldAnim();
				} else if (AppUtils.isValidPin(getCurrentUser().getJdPin())
						&& getCurrentUser()
								.getShowAfficheState() == 0) {
					new Thread() {
						@Override
						public void run() {
							// fetchAffiche fills this notice, and the dialog is started only when
							// the returned status code is "0".
							final AccountMoveFragment.AccountMoveNotice notice = new AccountMoveFragment.AccountMoveNotice();
							final BaseModel result = onlineUpdater
									.fetchAffiche(String.valueOf(getCurrentUser().getUserId()),
											notice);
							UiHelper.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (result.getStatuscode()
											.equals("0")) {
										Intent intent = new Intent(
												context,
												AccountMoveDialogActivity.class);
										intent.putExtra("notice", notice);
										startActivity(intent);
									}
								}
							});
						}
					}.start();
				}

			} else {

				showDailyGoldAnim();
			}
		}
		
		((MainApplication) getApplication()).setCachingEnabled(false);
		initViews();
		initViewPager();
		// When the title bar finishes layout, onViewReady is sent to whichever page the pager
		// shows, which is the page restored in initViewPager.
		AppUtils.setOnLayoutReadyListener((RelativeLayout)findViewById(R.id.shelf_top), new AppUtils.OnLayoutReadyListener() {@Override public void onLayoutReady(){getCurrentFragment().onViewReady();} });
	}

	/**
	 * Shows the gold animation at most once per calendar day by comparing today's yyyy-MM-dd
	 * string with the stored one. The default of 1970-01-01 makes the first call count as a new
	 * day. The date is saved only when the animation is actually started at level 1, so at other
	 * levels the check repeats on each call.
	 */
	private void showDailyGoldAnim() {
		SharedPreferences pref = getSharedPreferences("date_today", MODE_PRIVATE);
		String lastDate = pref.getString("date", "1970-01-01");
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.getDefault());
		String todayDate = dateFormat.format(new Date());
		if (!todayDate.equals(lastDate)) {
			if (((MainApplication) getApplication()).getLevel() == 1) {
				Intent intent = new Intent(context, GoldAnimActivity.class);
				// Request code 258 is matched in onActivityResult to handle the animation's
				// result.
				startActivityForResult(intent, 258);
				pref.edit().putString("date", todayDate).commit();
			}
		}
	}

	@SuppressWarnings("unused")
	private void refreshLocalBooks() {
		// The update check runs on a worker thread only when a network is available, and syncDone
		// is set only if it was false and the check returns true.
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					final boolean old_state = syncDone;
					final boolean new_state = 
							AppRouter.checkAndApplyUpdate( BookShelfAndCloudActivity.this, syncDone);

					if (!syncDone) {
						if (new_state) {
							syncDone = new_state;
						}
					}
				}
			}).start();
		}
	}

	private void initViews() {
		tabStrip = (RoundedRectangleScrollTab) findViewById(R.id.tabStrip);
		deleteButton = (Button) findViewById(R.id.delelte_top);
		deleteButton.setOnClickListener(clickListener);
		ImageView storeButton = (ImageView) findViewById(R.id.btn_shelf);
		storeButton.setSelected(true);
		storeButton.setOnClickListener(clickListener);

		// Both refresh callbacks end in refreshContent, which clicks the store button.
		shelfFragment.setStoreCallback(refreshCallback);
		purchasedFragment.setRefreshListener(refreshCallback);
	}

	private void initViewPager() {
		List<TabPage> pages = new ArrayList<TabPage>();
		pages.add(new TabPage(this.shelfFragment, tabTitles[0]));
		BaseFragment favoritesFragment = FavoritesFragment.newInstance();
		pages.add(new TabPage(favoritesFragment, tabTitles[1]));
		pages.add(new TabPage(this.purchasedFragment, "已购"));
		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		// The purchased fragment reports progress to the shelf fragment, and the shelf fragment
		// reports deletions and progress to the purchased fragment.
		purchasedFragment.setProgressCallback(shelfCallback);
		shelfFragment.setListener(purchasedCallback);
		fragments.add(shelfTab, shelfFragment);
		fragments.add(favoriteTab, favoritesFragment);
		fragments.add(purchasedTab, purchasedFragment);
		pagerAdapter = new ShelfPagerAdapter(getFragmentManager(),
				pages);
		// With three pages the limit is 2, which keeps every page alive so the stored fragment
		// references stay attached.
		viewPager.setOffscreenPageLimit(pages.size() - 1);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		viewPager.addOnPageChangeListener(new PageChangeListener());
		// The position saved by onPageSelected is reused here, without animation. For example, if
		// the user last left the pager on position 2, the purchased page opens first.
		viewPager.setCurrentItem(((MainApplication) getApplication()).getVersionCode(), false);
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Every selection stores its position in the application object. Page 0 marks syncing as
		 * true only when the shelf grid is not visible, then scrolls to the top and refreshes.
		 * Pages 1 and 2 hide the delete button, and page 2 also logs an event and schedules its
		 * load.
		 */
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				if (shelfFragment.getShelfGrid().getVisibility() == View.VISIBLE) {
					((MainApplication) getApplication())
							.setSyncing(false);
				} else {
					((MainApplication) getApplication()).setSyncing(true);
				}
				BookShelfFragment fragment = (BookShelfFragment) fragments
						.get(0);
				fragment.scrollToTop();
				fragment.refreshShelf();
				break;
			case 1:
				deleteButton.setVisibility(View.INVISIBLE);
				break;
			case 2:
				AnalyticsUtils.onEvent(context, "书架页",
						"【已购】" + "按钮点击");

				deleteButton.setVisibility(View.INVISIBLE);
				PurchasedFragment purchasedFragment = (PurchasedFragment) fragments
						.get(2);
				purchasedFragment.scheduleLoad();
				break;
			}
            ((MainApplication) getApplication()).setVersionCode(position);
		}
	}

	@Override
	protected void onStart() {
		// The session begun here is closed by endSession in onStop.
		super.onStart();
		((MainApplication) getApplication()).beginSession();
	}

	@Override
	protected void onStop() {
		super.onStop();
		((MainApplication) getApplication()).endSession();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After request 6, the pending sync is ended and the result goes to the shelf page only if
		// it is showing. A NullPointerException from that call is ignored. unregisterReceiver
		// throws IllegalArgumentException when the receiver is not registered, so that exception
		// is ignored too.
		case 6:
			((MainApplication) getApplication())
					.endPendingSync();
			if (viewPager.getCurrentItem() == 0) {
				BookShelfFragment f = (BookShelfFragment) fragments
						.get(0);
				try {
					f.handleBuyResult(data);
				} catch (NullPointerException e) {
				}
			}
			try {
				unregisterReceiver(BookDownloadHelper.eyesightReceiver);
			} catch (IllegalArgumentException e) {
			}
			((MainApplication) getApplication()).setNetworkReady(true);
			BookDownloadHelper.stopEyesightTimer(this);
			break;
		case 258:
				// Result 4099 from the gold animation reuses the returned intent to open the store
				// activity with the extra flag set, switches the button selection to the store,
				// and finishes this activity. This branch needs a non-null data intent.
				if (resultCode == 4099) {
						ImageView storeButton = (ImageView) findViewById(R.id.btn_store);
						storeButton.setSelected(true);
						((ImageView) findViewById(R.id.btn_shelf)).setSelected(false);
						data.putExtra("ME_SIGN_IN_BY_OTHER_METHOD", true);
						data.setClass(this, BookStoreMainActivity.class);
						startActivity(data);
						finish();
				}
		}
	}

	private class ShelfPagerAdapter extends TabFragmentAdapter {
		private int refreshCount = 0;

		public ShelfPagerAdapter(FragmentManager fm, List<TabPage> items) {
			super(fm, items);
		}

		@Override
		public void notifyDataSetChanged() {
			refreshCount = getCount();
			super.notifyDataSetChanged();
		}

		// after notifyDataSetChanged every page reports POSITION_NONE once so it gets rebuilt
		@Override
		public int getItemPosition(Object object) {
			// notifyDataSetChanged sets the counter to the page count. With 3 pages, the next
			// three position queries return POSITION_NONE and the fourth falls through to the
			// superclass.
			if (refreshCount > 0) {
				refreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN of the back key is consumed. It first leaves shelf edit mode if that is
		// active, and otherwise hands the key to AppRouter. Key-up events and other keys reach
		// super.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (shelfFragment.getShelfAdapter() != null && shelfFragment.getShelfAdapter().isEditMode()) {
				shelfFragment.exitEditMode();
			} else {
				AppRouter.handleBackPress(this);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Redraws the shelf and purchased lists through their adapters, skipping any fragment whose
	 * adapter is not yet created.
	 */
	public void resetDownloadQueues() {
		if (((BookShelfFragment) fragments.get(0)).getShelfAdapter() != null) {
			((BookShelfFragment) fragments.get(0)).getShelfAdapter()
					.notifyDataSetChanged();
		}
		if (((PurchasedFragment) fragments.get(purchasedTab)).getAdapter() != null) {
			((PurchasedFragment) fragments.get(purchasedTab)).getAdapter()
					.notifyDataSetChanged();
		}
	}

	/**
	 * Only the btn_cancel_delete id has an effect: it makes the tab strip clickable again and logs
	 * an analytics event. Any other id leaves titleName empty, so nothing is logged.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String titleName = "";
			switch (v.getId()) {
			case R.id.btn_cancel_delete:
				titleName = "btn_cancel_delete";
				tabStrip.setClickable(true);
				break;
			default:
				break;
			}
			if(!titleName.equals("")) {
				AnalyticsUtils.onEvent(context, "ShelfViewDeleteBooks",
						"titleName:" + titleName);
		}
		}
	};

	PurchasedFragment.ProgressCallback shelfCallback = new PurchasedFragment.ProgressCallback() {
		@Override
		public void updateProgress(int position, int percent) {
			shelfFragment.updateProgress(position, percent);
		}

		@Override
		public void refresh() {
			shelfFragment.refreshBookList();
		}
	};
	BookShelfFragment.ShelfListener purchasedCallback = new BookShelfFragment.ShelfListener() {
		@Override
		public void onBooksDeleted() {
			// A deletion is sent as position -1 with percent 0, unlike the real positions sent by
			// onBookProgress.
			purchasedFragment.onItemChanged(-1, 0);
		}

		@Override
		public void onBookProgress(int position, int percent) {
			purchasedFragment.onItemChanged(position, percent);
		}
	};

	public interface RefreshListener {
		void onRefresh();
	}

	private RefreshListener refreshCallback = new RefreshListener() {
		@Override
		public void onRefresh() {
			refreshContent();
		}
	};

	// 去书城
	private void refreshContent() {
		// Reuses whatever click handler the store button has instead of starting navigation here.
		findViewById(R.id.btn_store).performClick();
	}

	public View getTabView() {
		return tabStrip;
	}

	public View getTitleBar() {
		return findViewById(R.id.shelf_top);
	}

	public BaseFragment getCurrentFragment() {
		// Returns null when the pager's current position is beyond the end of the fragments list.
		return viewPager.getCurrentItem() < fragments.size() ? fragments
				.get(viewPager.getCurrentItem()) : null;
	}

	@Override
	protected String getPageName() {
		return "书架页展现量";
	}
}
