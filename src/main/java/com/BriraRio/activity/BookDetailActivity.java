/*
 * Shows one book's detail screen. It takes the book id from the launching intent, fetches that
 * book for the signed-in user, fills in its metadata, cover, gallery, tags and prices, then loads
 * reviews and works out what the bottom download and try buttons say and do. Button state combines
 * the user's VIP, library and purchase status with the book's row in the local download queue.
 * refreshButtons runs again whenever the download controller, the purchase helper, a refresh
 * broadcast or onResume reports a change. currentBook stays null until the first fetch succeeds,
 * and blocking lookups run on worker threads that post their results back to the main thread.
 */
package com.BriraRio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.daldaro.app.AppSettings;
import com.daldaro.app.MainApplication;
import com.BriraRio.constants.AppConstants;
import com.book.customerview.CommentPopup;
import com.book.customerview.ItemListAdapter;
import com.book.customerview.NonScrollListView;
import com.book.customerview.SendCommentPopup;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.ResultCallback;
import com.BriraRio.dao.UserHelper;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookData;
import com.BriraRio.data.BookPicture;
import com.BriraRio.data.BookReview;
import com.BriraRio.data.CommentModel;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.Model;
import com.BriraRio.data.SeriesInfo;
import com.BriraRio.data.User;
import com.BriraRio.downloadmanager.DownloadController;
import com.app.fragment.SeriesShareDialog;
import com.solvolix.net.BookCallback;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.solvolix.net.XApiReporter;
import com.bookstore.onlineupdate.BookstoreClient;
import com.BriraRio.purchase.BuyHelper;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.CacheManager;
import com.book.utils.ConfigPrefs;
import com.book.utils.Constants2;
import com.book.utils.ImageLoader2;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.widget.ClickListener;
import com.BriraRio.widget.ScrollViewCompat;
import com.BriraRio.widget.YgRatingBar;
import com.kongyu.project.ApkEditorLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits getCurrentUser, getApi, setupTitleBar, setWindowFeature and disallowInterceptTouchEvent
 * from BaseStoreActivity; each screen action below asks getCurrentUser again rather than caching
 * the user.
 */
public class BookDetailActivity extends BaseStoreActivity {
	private View reviewButton;
	/**
	 * Registered on the local broadcast manager in registerLoginReceiver and removed in onDestroy;
	 * loadBookDetail does nothing without a current user, so a successful sign-in re-runs it to
	 * fill the page.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("com.BriraRio.signin.success")) {
				loadBookDetail();
			}
		}
	};

	/**
	 * Alias for the activity, so anonymous listeners and worker threads can pass it where a
	 * Context or Activity is needed.
	 */
	private final Context context = this;
	/**
	 * Also replaced by the series-button worker thread, and read by readStateTask and
	 * acquireLibraryBook off the main thread.
	 */
	private BookstoreClient bookService;
	private BookDao bookDatabase;
	private DownloadController downloadManager;

	private TextView readCountView;
	private TextView favoriteCountView;

	/**
	 * One listener shared by the VIP, series, favorite and review buttons, including the
	 * compact-header copies; it dispatches on the clicked view id.
	 */
	private ClickListener clickListener = new ClickListener() {
		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
				case R.id.tv_open_vip:
				case R.id.easyVipPayBtn:
					// The VIP buttons do nothing until the first detail load has set currentBook.
					if (currentBook != null) {
						AnalyticsUtils.trackEvent(context, "单本详情VIP立即开通点击", currentBook.getName());
						Intent intent = new Intent(context, VipReadActivity.class);
						startActivity(intent);
					}
					break;

				case R.id.seriesView:
				case R.id.easySeriesBtn:
					// When this page was opened from the series detail page (see initData),
					// finishing returns there instead of opening another series page on top.
					if (fromSeriesPopup) {
						finish();
					} else {
						// fetchSeriesInfo returns its result synchronously, so it runs on a new
						// thread; startActivity and finish are then called from that thread.
						new Thread() {
							@Override
							public void run() {
								bookService = new BookstoreClient(context);
								// Nothing happens if the book is not loaded yet or belongs to no
								// series.
								if (currentBook != null && currentBook.getSeries() != null) {
									SeriesInfo seriesInfo = bookService.fetchSeriesInfo(currentBook.getSeries().getId() + "");
									if (seriesInfo != null && currentBook.getSeries() != null) {
										Intent intent = new Intent();
										Bundle b = new Bundle();
										b.putInt("seriesid", seriesInfo.getId());
										b.putString("series_logo_url", seriesInfo.getLogo_path());
										b.putInt("bundle_id", seriesInfo.getBundleId());
										b.putString("seriesname", seriesInfo.getName());
										b.putString("content", seriesInfo.getDesc());
										b.putString("publisher_name", //
												seriesInfo.getPublisher_name());
										b.putString("ages_text", seriesInfo.getAges_text());
										b.putInt("is_vip_goods", seriesInfo.getBookVipState());
										intent.putExtras(b);
										intent.setClass(context, SeriesDetailActivity.class);
										intent.putExtra("SERIES_DETAIL_FROM", getPageName());
										startActivity(intent);
										// Finishing after the series page starts replaces this
										// detail page with it in the back stack.
										finish();
										AnalyticsUtils.trackEvent(context, "ViewSeriesBtnClick", seriesInfo.getName());
									}
								}
							}
						}.start();
					}
					break;

				case R.id.favoriteBtn:
					// Passes the state the user wants; the button itself flips only after the
					// server accepts the change in toggleFavorite.
					toggleFavorite(!v.isSelected());
					break;

				case R.id.reviewBtn:
					openCommentPage(v);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Runs on a worker thread started after each successful review load. It decides whether the
	 * user has read the book: first it scans the locally saved page-turn records, each split by
	 * the delimiter with the book id in its third field. Only when no record matches does it ask
	 * the server. For example, a record whose third field is "42" while currentBook has id 42 sets
	 * readState to 1 without any network call; with no match and no signed-in user, it is 0.
	 */
	private Runnable readStateTask = new Runnable() {
		@Override
		public void run() {
			boolean set = false;
			// 本地翻页记录中有该书则视为已读
			Iterable<String> booksList = ConfigPrefs.getTurnToPageSet(context);
			for (String string : booksList) {
				// Empty entries in the saved set are skipped before splitting.
				if (!string.isEmpty()) {
					String books[] = string.split(Constants2.DELIMITER);
					if (books[2].equals(currentBook.getId() + "")) {
						set = true;
						break;
					}
				}
			}
			if (!set) {
				User user = getCurrentUser();
				if (user != null) {
					readState = bookService.hasRead(user.getUserId(), currentBook.getId());
				} else {
					readState = 0;
				}
			} else {
				readState = 1;
			}
			// Visibility must be changed on the main thread, so the result is posted there;
			// INVISIBLE keeps the button's space in the layout.
			UiHelper.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (readState == 0) {
						reviewButton.setVisibility(View.INVISIBLE);
					} else {
						reviewButton.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	};

	/**
	 * Passed to every BuyHelper created on this page, so purchase and queue changes from any of
	 * them come back here.
	 */
	private BuyHelper.PayCallback purchaseListener = new BuyHelper.PayCallback() {
		@Override
		public void onQueueChanged(DownloadQueue queue) {
			// Wrapped so the button refresh runs on the UI thread whichever thread reports the
			// queue change.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshButtons();
				}
			});
		}

		@Override
		public void onResult(int operation, int status, Bundle data) {
			switch (operation) {
				// Operation 200 clears the book's VIP state, stores the book locally and
				// re-fetches the details, which re-runs the whole binding and button refresh.
				case 200:
					currentBook.setBookVipState(0);
					bookDatabase.saveBook(currentBook);
					loadBookDetail();
					break;
				// Operation 1 only re-evaluates the buttons.
				case 1:
					refreshButtons();

				default:
					break;
			}
		}
	};
	private TextView priceView;
	private TextView publisherView;
	private TextView bookSizeView;
	private TextView contentView;
	private TextView titleView;
	private ImageView coverImage;
	private ImageView coverTagImage;
	private LinearLayout galleryLayout;
	private Book currentBook;
	private TextView downloadButton;
	private TextView tryButton;
	/**
	 * Set in initData from the CALLER extra; decides whether the series button finishes or opens a
	 * series page.
	 */
	private boolean fromSeriesPopup;
	/**
	 * Makes the book_detail analytics event fire at most once per activity instance, even though
	 * loadBookDetail can run several times.
	 */
	private boolean analyticsSent = false;
	/**
	 * Reset in onCreate and onNewIntent and set by reportBookView, so the page-view events go out
	 * once per intent delivery.
	 */
	private boolean detailEventSent = false;
	/**
	 * Anchor view for the "more comments" popup, taken from a freshly inflated layout on each
	 * click.
	 */
	private View commentMorePopRoot;
	private YgRatingBar ratingBar;
	private TextView reviewCountView;
	private TextView reviewCountView2;
	private ListView commentListView;
	private ItemListAdapter<CommentModel> commentAdapter;
	private View commentFooterView;
	/**
	 * Backing list that commentRenderer reads by position; loadComments replaces it together with
	 * the adapter so the two always match.
	 */
	private List<CommentModel> comments;
	private TextView starPercentView;
	private HorizontalScrollView galleryScrollView;
	private LinearLayout epubListLayout;
	private TextView epubListText;
	private Button epubListButton;
	private View favoriteButton;
	private TextView deadlineView;
	private View seriesView; // 查看同系列其他图书的按钮。
	private Button vipButton; // 单本详情vip立即开通按钮
	/**
	 * Set in onDestroy; no other code here changes it.
	 */
	private boolean destroyed = false;
	/**
	 * 0 when the book counts as unread, otherwise read; written by readStateTask and passed to
	 * CommentPopup as hasRead.
	 */
	int readState;
	private TextView originalPriceView;
	private Button easyVipPayButton;
	private Button easySeriesButton;
	private ImageView easyCoverImage;
	private ImageView easyCoverTagImage;
	private TextView seriesNameView;
	private TextView easyTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData, because initData starts loadBookDetail, whose
		// callback writes to every view found there.
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		detailEventSent = false;
		setWindowFeature(true);
		setContentView(R.layout.popup_book_detail);
		ApkEditorLoader.load(this);
		setupTitleBar(true);
		initViews();
		initData();
		// refreshReceiver is registered on the activity context for both actions and removed again
		// in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("RefreshData");
		intentFilter.addAction("refresh_vip_book_state");
		context.registerReceiver(refreshReceiver, intentFilter);
		registerLoginReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Lets reportBookView send its page-view events again for the new delivery; getIntent()
		// still returns the first intent here because setIntent is not called.
		detailEventSent = false;
	}

	private void registerLoginReceiver() {
		IntentFilter loginFilter = new IntentFilter("com.BriraRio.signin.success");
		LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, loginFilter);

	}

	@Override
	protected void onDestroy() {
		// Both receivers are removed so broadcasts stop reaching a destroyed activity.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
		destroyed = true;
		// Every step below sits in one try block, so any exception from unregistering or clearing
		// the gallery is only printed and destruction goes on.
		try {
			context.unregisterReceiver(refreshReceiver);
			// Drops any pending handler messages with what 16.
			handler.removeMessages(16);
			galleryLayout.removeAllViews();
			for (int i = 1; i < galleryLayout.getChildCount(); i++) {
				ImageView imageView = (ImageView) galleryLayout.getChildAt(i);
				BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
				Bitmap bitmap = drawable.getBitmap();
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				imageView.setImageDrawable(null);
			}
			// loadPictures looks the gallery up again if it finds this field null.
			galleryLayout = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Initialize widgets.
	 */
	private void initViews() {
		// Looks up the widgets and wires the click listeners. Views that exist only in the phone
		// layout (the compact header, the series name and the easy* buttons) are looked up only
		// when the device is not a tablet, so on tablets those fields stay null, and every later
		// use checks isTablet first.
		favoriteButton = findViewById(R.id.favoriteBtn);
		publisherView = (TextView) findViewById(R.id.tv_publishername);
		bookSizeView = (TextView) findViewById(R.id.tv_booksize);
		contentView = (TextView) findViewById(R.id.tv_content);
		titleView = (TextView) findViewById(R.id.tv_title);
		coverImage = (ImageView) findViewById(R.id.bookCoverLayout).findViewById(R.id.coverView);
		coverTagImage = (ImageView) findViewById(R.id.bookCoverLayout).findViewById(R.id.coverTagView);
		galleryLayout = (LinearLayout) findViewById(R.id.linear_gallery);
		downloadButton = (TextView) findViewById(R.id.btn_download);
		tryButton = (TextView) findViewById(R.id.btn_try);
		priceView = (TextView) findViewById(R.id.priceView);
		seriesView = findViewById(R.id.seriesView);
		ratingBar = (YgRatingBar) findViewById(R.id.ratingBar);
		reviewCountView = (TextView) findViewById(R.id.reviewCountView);
		reviewCountView2 = (TextView) findViewById(R.id.reviewCountView2);
		readCountView = (TextView) findViewById(R.id.readCountView);
		favoriteCountView = (TextView) findViewById(R.id.favoriteCountView);
		starPercentView = (TextView) findViewById(R.id.starPercentView);
		originalPriceView = (TextView) findViewById(R.id.tv_price_line);

		vipButton = (Button) findViewById(R.id.tv_open_vip);
		vipButton.setOnClickListener(clickListener);

		// 阅读评论
		reviewButton = findViewById(R.id.reviewBtn);
		reviewButton.setOnClickListener(clickListener);
		View shareButton = findViewById(R.id.shareBtn);
		// On this one distribution channel the share button is hidden and no share listener is
		// attached.
		if (AppSettings.getInstance().getChannel().equals("NeuCar")) {
			shareButton.setVisibility(View.GONE);
		} else {
			shareButton.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					// Sharing needs the loaded book, so before the first successful fetch the user
					// is told to check the network.
					if (currentBook == null) {
						UiHelper.showToast(context, R.string.please_check_net);
					} else {
						String description = currentBook.getDesc() + " ";
						SeriesShareDialog dlg = SeriesShareDialog.createSeriesShare( //
								false, currentBook.getId(), currentBook.getImagePath(), //
								currentBook.getName(), description);
						dlg.show(getFragmentManager(), "");
					}
				}
			});
		}
		seriesView.setOnClickListener(clickListener);

		galleryScrollView = (HorizontalScrollView) findViewById(R.id.hscrollv_gallery);
		disallowInterceptTouchEvent(galleryScrollView);
		epubListLayout = (LinearLayout) findViewById(R.id.linear_epublist);
		epubListText = (TextView) findViewById(R.id.tv_epublist);
		epubListButton = (Button) findViewById(R.id.btn_epublist);
		epubListButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AppUtils.hideSoftInput(context);
				// Toggles between the full EPUB contents list and its first 60 characters, the
				// same cut bindBookInfo applies when it first shows the list.
				if (epubListButton.isSelected()) {
					epubListButton.setSelected(false);
					epubListText.setText(currentBook.getEpubList().substring(0, 60));
				} else {
					epubListButton.setSelected(true);
					epubListText.setText(currentBook.getEpubList());
				}
			}
		});

		// Starts with an empty list and adapter so the list view has something to show before the
		// first review load replaces both.
		comments = new ArrayList<CommentModel>();
		commentListView = (NonScrollListView) findViewById(R.id.list_comment);
		commentAdapter = new ItemListAdapter<CommentModel>(comments);
		commentAdapter.setViewProvider(commentRenderer);
		commentAdapter.setEnabled(true);
		commentListView.setAdapter(commentAdapter);

		favoriteButton.setOnClickListener(clickListener);
		deadlineView = (TextView) findViewById(R.id.deadlineView);

		// Phone layout only: the compact header appears once the series button has scrolled up to
		// within the minimum header height of the top.
		if (!AppSettings.getInstance().isTablet()) {
			ScrollViewCompat scrollView = (ScrollViewCompat) findViewById(R.id.scrollView);
			ScrollViewCompat.OnScrollChangedListener listener = new ScrollViewCompat.OnScrollChangedListener() {

				@Override
				public void onScrollChanged2(View view, int l, int t, int oldl, int oldt) {
					View seriesView = findViewById(R.id.seriesView);
					RelativeLayout easyLayout = (RelativeLayout) findViewById(R.id.easyHeaderLayout);
					// Distance from the top of the visible area to the bottom of the series
					// button. For example, with the button's bottom at 600 px and a scroll offset
					// of 500, pos is 100; if the minimum header height is 120 px, the compact
					// header is shown.
					int pos = seriesView.getBottom() - t;
					int minH = getResources().getDimensionPixelOffset(R.dimen.bookdetail_header_min_height);
					if (pos <= minH) {
						easyLayout.setVisibility(View.VISIBLE);
					} else {
						easyLayout.setVisibility(View.GONE);
					}
				}
			};
			scrollView.setOnScrollChangedListener(listener);
			RelativeLayout easyLayout = (RelativeLayout) findViewById(R.id.easyHeaderLayout);
			easyCoverImage = (ImageView) easyLayout.findViewById(R.id.coverView);
			easyCoverTagImage = (ImageView) easyLayout.findViewById(R.id.coverTagView);
			easyTitleView = (TextView) easyLayout.findViewById(R.id.easyTitleView);
			seriesNameView = (TextView) findViewById(R.id.txt_series_name);
			easySeriesButton = (Button) findViewById(R.id.easySeriesBtn);
			easyVipPayButton = (Button) findViewById(R.id.easyVipPayBtn);
			easyVipPayButton.setOnClickListener(clickListener);
			easySeriesButton.setOnClickListener(clickListener);
		}
	}

	/**
	 * Caches the row's child views on the row itself, so recycled rows skip findViewById.
	 */
	private static class CommentViewHolder {
		private TextView userName;
		private YgRatingBar ratingBar;
		private TextView creationTime;
		private TextView commentText;
	}

	/**
	 * Renders one review row. A new row is inflated and its holder stored as the tag only when no
	 * recycled view is given; otherwise the tag's holder is reused. The data comes from the
	 * comments field by position, so it relies on the adapter having been built over that same
	 * list.
	 */
	ItemListAdapter.ItemViewProvider commentRenderer = new ItemListAdapter.ItemViewProvider() {
		@Override
		public View provideView(int position, View convertView) {
			CommentViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, //
						R.layout.bookdetail_comment_list_item, null);
				holder = new CommentViewHolder();
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.ratingBar = (YgRatingBar) convertView.findViewById(R.id.ratingBar);
				holder.creationTime = (TextView) convertView.findViewById(R.id.creation_time);
				holder.commentText = (TextView) convertView.findViewById(R.id.comment);
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}

			CommentModel comment = comments.get(position);
			holder.userName.setText(comment.getUser_name());
			// The raw score is mapped to stars by AppUtils.toStars, the same way as the book's
			// average rating in loadBookDetail.
			holder.ratingBar.setRating(AppUtils.toStars(comment.getScore()));
			holder.creationTime.setText(AppUtils.formatDate(comment.getCreation_time(), "yyyy-MM-dd"));
			holder.commentText.setText(comment.getComment());
			return convertView;
		}
	};

	/**
	 * Expects the launching intent to carry extras with book_id. It also hooks download progress
	 * to this page and then starts the first detail load.
	 */
	private void initData() {
		bookDatabase = new BookDao(context);
		// Captured as final so the download callback below can compare each event's book id with
		// this page's book.
		final int bookId = getIntent().getExtras().getInt("book_id");
		fromSeriesPopup = false;
		bookService = new BookstoreClient(context);
		CacheManager cacheManager = CacheManager.getInstance(context);
		downloadManager = ((MainApplication) (((Activity) context).getApplication())).getDownloadManager();
		downloadManager.setCallback(new DownloadController.DownloadCallback() {
			@Override
			public void onFailure(int bookId, int type) {
			}

			@Override
			public void onProgress(int bookID, int progress) {
				// Progress and completion events for other books are ignored; only this book's
				// events trigger a button refresh.
				if (bookId == bookID) {
					refreshButtons();
				}
			}

			@Override
			public void onComplete(int bookID) {
				if (bookId == bookID) {
					refreshButtons();
				}
			}
		});

		// Removes the cached comment timestamp entry when the page opens.
		cacheManager.remove("commentTimeStamp");
		String caller = (String) getIntent().getExtras().get("CALLER");
		if (caller != null && caller.equals("SeriesDetailPopup")) {
			fromSeriesPopup = true; // 该单本详情页由丛书详情页面前来
		}
		loadBookDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the download queue so the labels reflect downloads that changed while the page
		// was in the background.
		refreshButtons();

		UserHelper.fetchCurrentUserOnMain(this, new ResultCallback<User>() {
			@Override
			public void onResult(@Nullable User user) {
				// The VIP label is refreshed from a user fetched asynchronously, so it can change
				// shortly after the page reappears.
				vipButton.setText(user != null && user.isVip() ? "续费VIP" : "成为VIP");
				if (!AppSettings.getInstance().isTablet()) {
					easyVipPayButton.setText(vipButton.getText());
					// The compact-header copy mirrors the main VIP button, using GONE instead of
					// INVISIBLE so it takes no space when hidden.
					easyVipPayButton.setVisibility(vipButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/**
	 * 暂停下载并继续下载其他任务。
	 */
	private void resumeDownload() {
		DownloadQueue queue = bookDatabase.getDownloadQueueByBookId(currentBook.getId());
		Book book = bookDatabase.getBookWithSeries(currentBook.getId());
		if (book.getExtByType(queue.getType()).equals(".ygb") //
				|| book.getExtByType(queue.getType()).equals(".package") //
				|| book.getExtByType(queue.getType()).equals(".epub")) {
			// With no stored file path the method shows a toast and returns early, so the queue
			// row stays as it was and no next download is started.
			if (TextUtils.isEmpty(book.getFilePathByType(queue.getType()))) {
				ToastUtils.show(context.getApplicationContext(), "暂停失败,文件路径丢失", 500);
				return;
			}
			queue.setState(2);
			bookDatabase.saveDownloadQueue(queue);
			// The stored path loses its last character and gets the extension appended; for
			// example "/sd/books/42x" with ".epub" becomes "/sd/books/42.epub".
			String srcPath = book.getFilePathByType(queue.getType()).substring(0, //
					book.getFilePathByType(queue.getType()).length() - 1) + book.getExtByType(queue.getType());
			// A derived path that begins with "nul" is replaced by the book's local file path.
			if (srcPath.startsWith("nul")) {
				srcPath = book.getFilePathLocal();
			}
			downloadManager.pauseTask(book.getId(), srcPath);
		}
		if (!bookDatabase.hasActiveDownloadQueue()) {
			downloadManager.startNextDownload();
		}
		AppUtils.hideSoftInput(context);
	}

	private void openBook(View v, boolean isTryRead) {
		AppUtils.hideSoftInput(v);
		AppUtils.hideSoftInput(context);
		// The book is read again from the local database, with its series, rather than using the
		// copy fetched from the server.
		Book book = bookDatabase.getBookWithSeries(currentBook.getId());
		User user = getCurrentUser();
		if (user == null) {
			ToastUtils.show(this, R.string.relogin);
		} else {
			BookDownloadHelper.openBook((Activity) context, book, bookDatabase, user);
			// The open event is tracked only for the download button; trial opens from the try
			// button are not tracked.
			if (!isTryRead) {
				AnalyticsUtils.trackEvent(context, "书籍详情页_打开按钮点击",
						String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), book.getId()));
			}
		}
	}

	/**
	 * Needs a network connection. The try button refreshes the book through BuyHelper. The
	 * download button then follows the same priority as refreshButtons: VIP-free books open
	 * through the helper, library books go straight to startDownload, and all others go through
	 * the purchase flow. The page source from the intent is attached to the events, with a
	 * fallback label when it is missing.
	 */
	private void onDownloadClick(View v, User user) {
		if (!AppUtils.isNetworkAvailable((Activity) context)) {
			UiHelper.showToast(context, R.string.net_error);
		} else {
			String pageSource = getIntent().getStringExtra("BOOK_DETAIL_FROM");
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("页面来源", pageSource == null ? "未知" : pageSource);
			BuyHelper helper = new BuyHelper(context, currentBook, purchaseListener);
			if (v.getId() == R.id.btn_try) {
				AnalyticsUtils.trackEvent(context, "图书详情页_试读按钮点击", currentBook.getName(), properties);
				helper.refreshBook(currentBook);
			} else {
				if (isVipFreeAccess(user)) {
					AnalyticsUtils.trackEvent(context, "单本详情VIP下载点击", currentBook.getName(), properties);
					helper.openBook();
				} else if (isLibraryAccess(user)) {
					startDownload(currentBook);
				} else { // 若该图书为以上两种类型以外的图书，走以前的购买路线
					helper.buyFromDetail();
					if (currentBook.isFree()) {
						AnalyticsUtils.trackEvent(context, "图书详情页_免费按钮点击", String.format("书籍名称：【%s】书籍ID：【%s】",
								currentBook.getName(), currentBook.getId()), properties);
					}
				}
			}
		}
	}

	/**
	 * Handle button-clicks.
	 */
	private boolean handleButtonClick(TextView textView) {
		boolean buttonProcessed = true;
		if (textView.getText().toString().equals(getString(R.string.str_btn_pause))) {// 暂停状态 --> 下载状态
			// 判断是否是移动网络
			Book book = bookDatabase.getBookWithSeries(currentBook.getId());
			if (AppUtils.isMobileNetwork(context.getApplicationContext())) {
				// On mobile data the download restarts only if the user confirms; the analytics
				// event below is sent at once, before the dialog is answered.
				UiHelper.showConfirmDialog(new OnClickListener() {

					@Override
					public void onClick(View v) {
						BookDownloadHelper.onDownloadClicked(book, bookDatabase, context.getApplicationContext(),
								downloadManager);
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Do nothing.
					}
				}, context);
			} else {
				BookDownloadHelper.onDownloadClicked(book, bookDatabase, context.getApplicationContext(),
						downloadManager);
			}
			String publicStr = null;
			if (textView.getId() == R.id.btn_download) {
				// The price is compared as text, so only "0.00" and "0" count as free for choosing
				// the event name.
				if (currentBook.getPrice().equals("0.00") || currentBook.getPrice().equals("0")) {
					publicStr = "图书详情页免费按钮_由暂停状态切换至下载状态";
				} else {
					publicStr = "已购页图书下载按钮_由暂停状态切换至下载状态";
				}
			} else if (textView.getId() == R.id.progressBarTryRead) {
				publicStr = "图书详情页试读按钮_由暂停状态切换至下载状态";
			}
			if (publicStr != null) {
				AnalyticsUtils.trackEvent(context, publicStr,
						String.format("书籍名称：【%s】书籍ID：【%s】", currentBook.getName(), currentBook.getId()));
			}
		} else if (textView.getText().equals(getString(R.string.str_btn_loading))) { // 下载状态
			resumeDownload();
			String publicStr = null;
			if (textView.getId() == R.id.btn_download) {
				if (currentBook.getPrice().equals("0.00") || currentBook.getPrice().equals("0")) {
					publicStr = "图书详情页免费按钮_由下载状态切换至暂停状态";
				} else {
					publicStr = "已购页图书下载按钮_由下载状态切换至暂停状态";
				}
			} else if (textView.getId() == R.id.progressBarTryRead) {
				publicStr = "图书详情页试读按钮_由下载状态切换至暂停状态";
			}
			if (publicStr != null) {
				AnalyticsUtils.trackEvent(context, publicStr,
						String.format("书籍名称：【%s】书籍ID：【%s】", currentBook.getName(), currentBook.getId()));
			}
		} else if (textView.getText().equals(getString(R.string.str_wait))) { // 等待状态
			resumeDownload();
		} else {
			buttonProcessed = false;
		}
		return buttonProcessed;
	}

	/**
	 * 发送获取评论请求。
	 */
	private void loadComments() {
		User user = getCurrentUser();
		if (user != null) {
			getApi().fetchBookReviews(currentBook.getId(), user.getUserId(), 5,
					null, new RequestCallback<BookReview>(this) {
						@Override
						public void onSuccess(BookReview reviewResult) {
							super.onSuccess(reviewResult);
							if (reviewResult != null) {
								starPercentView.setText(reviewResult.getScoreRatio());
								comments = reviewResult.getComments();
								commentAdapter = new ItemListAdapter<CommentModel>(comments);
								commentAdapter.setViewProvider(commentRenderer);
								commentAdapter.setEnabled(true);
								if (comments.size() > 0) {
									commentListView.setVisibility(View.VISIBLE);
									// The footer is added only on the first non-empty load, so
									// repeated reloads do not stack footers.
									if (commentListView.getFooterViewsCount() == 0) {
										commentFooterView = LayoutInflater.from(context)
												.inflate(R.layout.listview_footer, null);
										commentListView.addFooterView(commentFooterView);
									}
									TextView commentMoreText = (TextView) findViewById(R.id.tv_comment_more);
									// The "more" link appears only when a full page of 5 came
									// back; for example, 3 reviews hide it and 5 show it.
									if (comments.size() < 5) {
										commentMoreText.setVisibility(View.GONE);
									} else {
										commentMoreText.setVisibility(View.VISIBLE);
									}
									commentMoreText.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											AppUtils.hideSoftInput(v);
											AppUtils.hideSoftInput(context);

											Intent intent = new Intent();
											Bundle b = new Bundle();
											b.putString("user", user.getUserId() + "");
											b.putString("goods", currentBook.getId() + "");
											b.putInt("hasRead", readState);
											intent.putExtras(b);
											View pr = getLayoutInflater()
													.inflate(R.layout.activity_book_store_main, null);
											commentMorePopRoot = pr.findViewById(R.id.root_comment_more_pop);
											CommentPopup comment = new CommentPopup(context, intent);
											// After a comment is sent from the popup,
											// popupListener reloads the reviews.
											comment.setListener(popupListener);
											comment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
											comment.showAtAnchor(commentMorePopRoot);
										}
									});
								} else {
									commentListView.setVisibility(View.GONE);
								}
								// The adapter is attached after any footer has been added, an
								// order older ListView versions require.
								commentListView.setAdapter(commentAdapter);
								// The read state is checked again after every successful review
								// load, which also runs after a new comment is sent.
								new Thread(readStateTask).start();
							}
						}
					});
		}
	}

	/**
	 * Closes the loop from the comment popup: a sent comment reloads the review list.
	 */
	private SendCommentPopup.OnCommentSentListener popupListener = new SendCommentPopup.OnCommentSentListener() {
		@Override
		public void onCommentSent() {
			loadComments(); // 刷新单本评论
		}
	};

	/**
	 * 获取指定下载状态的底部button的字符串ID。
	 */
	private int getButtonTextRes(DownloadQueue queue) {
		int resId = -1;
		if (queue != null && queue.getType() != 12) {
			switch (queue.getState()) {
			case 1:
				if (!needsPurchase()) {
					resId = R.string.str_btn_loading;
				}
				break;
			case 2:
				if (!needsPurchase()) {
					resId = R.string.str_btn_pause;
				}
				break;
			case 3:
				resId = R.string.str_btn_stop;
				break;
			case 4:
				if (!needsPurchase()) {
					resId = R.string.str_wait;
				}
				break;
			case 5:
				if (!needsPurchase()) {
					resId = R.string.str_btn_open;
				}
				break;
			default:
				break;
			}
		}
		return resId;
	}

	/**
	 * Updates the over-all activity to match the states of its sub-views based on the current book and user.
	 */
	private void refreshButtons() {
		if (currentBook == null) {
			return;
		}
		final User user = getCurrentUser();
		if (user == null) {
			return;
		}

		if (currentBook.isRegionalRestriction()) {
			tryButton.setEnabled(false);
			downloadButton.setEnabled(false);
			downloadButton.setText(R.string.mainland_china_only);
			return;
		}

		DownloadQueue queue = bookDatabase.getDownloadQueueByBookId(currentBook.getId());
		// The default label; only the library case changes it here, before the queue override
		// below.
		int textResId = R.string.download;
		// Runs before the cases below, so it sees the try button's enabled state left by the
		// previous refresh; the cases then set that state for the next call.
		updateTryButton(queue);
		if (isVipFreeAccess(user)) {
			if (currentBook.hasHtmlBook()) {
				tryButton.setEnabled(true);
				tryButton.setVisibility(View.VISIBLE);
				tryButton.setText("在线读");
				tryButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 在线阅读
						H5ReaderActivity.start(BookDetailActivity.this, //
								currentBook.getFileHtml());
					}
				});
			} else {
				tryButton.setEnabled(false);
				tryButton.setVisibility(View.INVISIBLE);
			}
			downloadButton.setText(R.string.download); // 尽管按钮文字是下载，但会执行是“打开”动作
		} else if (isLibraryAccess(user)) {
			tryButton.setEnabled(false);
			tryButton.setVisibility(View.INVISIBLE);
			downloadButton.setText(R.string.get);
			textResId = R.string.get;
		} else if (currentBook.isFree() || currentBook.isPaidByUser()) { // 免费图书,点击下载,自己的图书,操作打开
			tryButton.setEnabled(false);
			tryButton.setVisibility(View.INVISIBLE);
			downloadButton.setText(R.string.download);
		} else {
			downloadButton.setText(R.string.str_btn_buy);
			// A paid book the user does not own shows the queue label if one applies, otherwise
			// the buy label.
			textResId = getButtonTextRes(queue);
			if (textResId == -1) {
				textResId = R.string.str_btn_buy;
			}
			// While a download is active, waiting, paused or ready to open, the try button is
			// hidden; otherwise it shows only when the book allows a trial.
			switch (textResId) {
			case R.string.str_btn_loading:
			case R.string.str_wait:
			case R.string.str_btn_open:
			case R.string.str_btn_pause:
				tryButton.setEnabled(false);
				tryButton.setVisibility(View.INVISIBLE);
				break;
			default:
				if (currentBook.allowTrial()) {
					tryButton.setEnabled(true);
					tryButton.setVisibility(View.VISIBLE);
				} else {
					tryButton.setEnabled(false);
					tryButton.setVisibility(View.INVISIBLE);
				}
			}
		}

		// The queue label wins in every case; for example, a library book whose queue is in state
		// 5 with no purchase needed shows the open label instead of "get".
		int textResId2 = getButtonTextRes(queue);
		if (textResId2 != -1) {
			textResId = textResId2;
		}
		downloadButton.setText(textResId);
		// The label is captured for the listener, and each refresh installs a new listener, so a
		// click acts on the label shown at the last refresh.
		final int finalTextResId = textResId;
		downloadButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				if (handleButtonClick(downloadButton)) {
					refreshButtons();
				} else if (finalTextResId == R.string.str_btn_open) {
					openBook(v, false);
				} else {
					onDownloadClick(v, user);
				}
			}
		});

		// Without a network both buttons stay visible and enabled but stop responding to taps.
		if (AppUtils.isNetworkAvailable(this)) {
			tryButton.setClickable(true);
			downloadButton.setClickable(true);
		} else {
			tryButton.setClickable(false);
			downloadButton.setClickable(false);
		}
	}

	/**
	 * Updates the Try button.
	 */
	private void updateTryButton(DownloadQueue queue) {
		if (tryButton.isEnabled()) {
			int textResId = R.string.str_btn_try;
			if (queue != null && queue.getState() != 0 && queue.getType() == 12) {
				switch (queue.getState()) {
				case 1:
					textResId = R.string.str_btn_loading;
					break;
				case 2:
					textResId = R.string.str_btn_pause;
					break;
				case 3:
					textResId = R.string.str_btn_stop;
					break;
				case 4:
					textResId = R.string.str_wait;
					break;
				case 5:
					textResId = R.string.str_btn_open;
					tryButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							openBook(v, true);
						}
					});
					break;
				default:
					break;
				}
			}
			tryButton.setText(textResId);
			final int finalTextResId = textResId;
			tryButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (handleButtonClick(tryButton)) {
						refreshButtons();
					} else if (finalTextResId == R.string.str_btn_open) {
						openBook(v, true);
					} else {
						// The user is read at click time; without one, a click that is not handled
						// above does nothing.
						User user = getCurrentUser();
						if (user != null) {
							onDownloadClick(v, user);
						}
					}
				}
			});
		}
	}

	/**
	 * Displays the book information in the UI.
	 */
	private void bindBookInfo() {
		if (currentBook != null) {
			if (currentBook.getFileSizeSd() != null) {
				try {
					float size = 0;
					// The size-unit setting chooses between the total size and the SD-card size;
					// text that fails to parse is caught, and the size view keeps its old text.
					if (AppUtils.getFileSizeUnit(false) == 10) {
						size = AppUtils.convertToMb(Float.valueOf(currentBook.getTotalSize()));
					} else {
						size = AppUtils.convertToMb(Float.valueOf(currentBook.getFileSizeSd()));
					}
					// A size of zero or less leaves the size view unchanged.
					if (size > 0) {
						bookSizeView.setText(size + " MB");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (currentBook.getDesc() == null) {
				contentView.setVisibility(View.GONE);
			} else {
				contentView.setVisibility(View.VISIBLE);
				contentView.setText(currentBook.getDesc());
			}
			publisherView.setText(currentBook.getPublisher());
			titleView.setText(currentBook.getName());
			if (!AppSettings.getInstance().isTablet()) {
				easyTitleView.setText(currentBook.getName());
			}
			favoriteButton.setSelected(currentBook.isFavorited());

			// An EPUB with a contents list replaces the picture gallery. Lists longer than 60
			// characters start cut to 60 with the expand toggle; shorter ones hide the toggle.
			if (currentBook.getExt().equals(".epub")
					&& !TextUtils.isEmpty(currentBook.getEpubList())) {
				galleryScrollView.setVisibility(View.GONE); // get rid of gallery
				epubListLayout.setVisibility(View.VISIBLE); // show epublist panel
				epubListText.setText(currentBook.getEpubList());
				if (currentBook.getEpubList().length() > 60) {
					epubListText.setText(currentBook.getEpubList().substring(0, 60));
				} else {
					epubListButton.setVisibility(View.GONE);
				}
			}
			// 显示系列名称
			if (!AppSettings.getInstance().isTablet() && currentBook.getSeries() != null) {
				seriesNameView.setText(String.format(
						context.getString(R.string.bookdetail_series_name),
						currentBook.getSeries().getName()));
			}
			if (currentBook.getSeries() != null) {
				View favorableLayout = findViewById(R.id.layout_favorable);
				// 根据返回的信息，得到丛书的活动价格和原价，如果其中一个为空，就将显示原丛书详情
				String price = currentBook.getSeries().getPrice();
				String originalPrice = currentBook.getSeries().getOriginalPrice();
				// A series promotion shows only for non-library books whose series price is below
				// its original price; for example, "9.9" against "19.9" shows the promotion and
				// hides the series name. Otherwise the series button is relabelled instead.
				if (!currentBook.isLibraryBook() && !AppUtils.isEmptyString(price)
						&& !AppUtils.isEmptyString(originalPrice)
						&& Double.valueOf(price) < Double.valueOf(originalPrice)) {
					if (!AppSettings.getInstance().isTablet()) {
						seriesNameView.setVisibility(View.GONE);
					}
					if (favorableLayout != null) {
						favorableLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (!AppSettings.getInstance().isTablet()) {
						seriesNameView.setVisibility(View.VISIBLE);
						easySeriesButton.setText(R.string.str_btn_other);
						easySeriesButton.setCompoundDrawables(null, null, null, null);
					} else {
						((Button) seriesView).setText(R.string.str_btn_other);
						((Button) seriesView).setCompoundDrawables(null, null, null, null);
					}
					if (favorableLayout != null) {
						favorableLayout.setVisibility(View.GONE);
					}
				}
			}
			ImageLoader2.getInstance().display(currentBook.getImagePath(),
					coverImage, ImageLoader2.ImageType.BOOK_COVER);
			if (!AppSettings.getInstance().isTablet()) {
				ImageLoader2.getInstance().display(
						currentBook.getImagePath(), easyCoverImage,
						ImageLoader2.ImageType.BOOK_COVER);
			}
			User user = getCurrentUser();
			int drawbleIndex = currentBook.getTag(user);
			// Clamps the badge index to the last badge; for example, with 5 badges a tag of 7 uses
			// index 4.
			drawbleIndex = Math.min(
					AppConstants.badgeDrawableIds.length - 1, drawbleIndex);
			coverTagImage
					.setImageResource(AppConstants.badgeDrawableIds[drawbleIndex]);
			if (!AppSettings.getInstance().isTablet()) {
				easyCoverTagImage.setImageResource(AppConstants.badgeDrawableIds[drawbleIndex]);
			}
			priceView.setText(AppUtils.formatPrice(currentBook.getPrice()));
			// 限免或打折标签下，原价不为空且不为0时才显示原价
			if (currentBook.getFree_tag() != null) {
				if (currentBook.getFree_tag() != null) {
					if (currentBook.getFree_tag().equals("limited") || currentBook.getFree_tag().equals("discount")) {
						if (currentBook.getOriginal_price() != null
								&& !currentBook.getOriginal_price().equals("0.00")
								&& !currentBook.getOriginal_price().equals("0")) {
							originalPriceView.setVisibility(View.VISIBLE);
							originalPriceView.setText(AppUtils.formatPrice(currentBook.getOriginal_price()));
						} else {
							originalPriceView.setVisibility(View.INVISIBLE);
						}
					} else {
						originalPriceView.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				originalPriceView.setVisibility(View.INVISIBLE);
			}
			// Each child of the tag row shows one tag in order. Extra children are GONE when there
			// are no tags, or when there are at most 4 tags and the child index is 4 or more;
			// otherwise they are INVISIBLE to keep the row's height. For example, 8 children with
			// 2 tags give children 0–1 visible, 2–3 invisible and 4–7 gone.
			ViewGroup tagLayout = (ViewGroup) findViewById(R.id.tagLayout);
			for (int i = 0; i < tagLayout.getChildCount(); i++) {
				TextView tagTextView = (TextView) tagLayout.getChildAt(i);
				if (currentBook.getBookTags() != null && i < currentBook.getBookTags().size()) {
					tagTextView.setVisibility(View.VISIBLE);
					tagTextView.setText(currentBook.getBookTags().get(i).getText());
				} else {
					if (currentBook.getBookTags() == null) {
						tagTextView.setVisibility(View.GONE);
					} else if (currentBook.getBookTags().size() <= 4 && i >= 4) {
						tagTextView.setVisibility(View.GONE);

					} else {
						if (currentBook.getBookTags().size() == 0) {
							tagTextView.setVisibility(View.GONE);
						} else {
							tagTextView.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * 发送获取图书详细信息请求。
	 */
	public void loadBookDetail() {
		final User user = getCurrentUser();
		if (user != null) {
			int bookId = getIntent().getExtras().getInt("book_id");
			getApi().fetchChildrenBook(bookId, user.getUserId(), AppUtils.getTimeZone(), AppUtils.getOsl(this),
					new BookCallback(this) {
						@Override
						public void onSuccess(BookData data) {
							super.onSuccess(data);
							if (data != null && data.getBook() != null) {
								currentBook = data.getBook();
								if (ratingBar != null) {
									ratingBar.setRating(AppUtils.toStars(currentBook.getScore_average()));
								}
								// A blank or "0" rater count is shown as "0"; the second count
								// view copies the first.
								if (!TextUtils.isEmpty(currentBook.getRaters())
										&& !currentBook.getRaters().equals("0")) {
									reviewCountView.setText(currentBook.getRaters());
								} else {
									reviewCountView.setText("0");
								}

								reviewCountView2.setText(reviewCountView.getText());
								readCountView.setText(String.valueOf(currentBook.getReadCount()));
								favoriteCountView.setText(String.valueOf(currentBook.getFavoritesCount()));
								// The deadline text is set only for limited-free or discount
								// books; otherwise it keeps its previous text.
								if ("limited".equals(currentBook.getFree_tag())) {
									deadlineView.setText("免费最后" + currentBook.getLimitFreeDeadLine() + "天");
								} else if ("discount".equals(currentBook.getFree_tag())) {
									deadlineView.setText("打折最后" + currentBook.getDiscountDeadLine() + "天");
								}
								vipButton.setText(user.isVip() ? "续费VIP" : "成为VIP");
								vipButton.setVisibility(View.VISIBLE);
								if (!AppSettings.getInstance().isTablet()) {
									easyVipPayButton.setText(vipButton.getText());
									easyVipPayButton.setVisibility(vipButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
								}
								if (!analyticsSent && !TextUtils.isEmpty(currentBook.getName())) {
									analyticsSent = true;
									MobclickAgent.onEvent(context, "book_detail", currentBook.getName());
								}

								bindBookInfo();
								refreshButtons();
								loadPictures();
								loadComments();
								reportBookView();
							}
						}
					});
		}
	}

	/**
	 * Loads the book pictures.
	 */
	private void loadPictures() {
		if (galleryLayout == null) {
			galleryLayout = (LinearLayout) findViewById(R.id.linear_gallery);
		}
		galleryLayout.removeAllViews();
		for (int i = 0; currentBook != null
				&& currentBook.getPictures() != null && i < currentBook.getPictures().size(); i++) {
			BookPicture pic = currentBook.getPictures().get(i);
			if (!pic.isCover()) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.about_book_cell, galleryLayout, false);
				layout.setTag(i);
				ImageView imageView = (ImageView) layout.findViewById(R.id.iv_book_photo);
				if (!AppSettings.getInstance().isTablet()) {
					// On phones every cell except the one for the last picture gets a 2 dp right
					// gap; the check uses the full list, so if the cover is last, the cell before
					// it keeps its gap.
					if (i != currentBook.getPictures().size() - 1) {
						layout.setPadding(0, 0, AppUtils.dpToPx(2, context), 0);
					}
				}
				galleryLayout.addView(layout);
				ImageLoader2.getInstance().display(pic.getOriginalUrl(), imageView, ImageLoader2.ImageType.NONE);
			}
		}
	}

	/**
	 * Puts the pause label on the try button for trial queues (type 12) and on the download button
	 * otherwise; it needs a queue row for the intent's book id.
	 */
	public void showPauseState() {
		int id = getIntent().getExtras().getInt("book_id");
		if (bookDatabase.getDownloadQueueByBookId(id).getType() == 12) {
			tryButton.setText(R.string.str_btn_pause);
		} else {
			downloadButton.setText(getString(R.string.str_btn_pause));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 6: if the result reports a purchase, the stored book is updated with the
		// returned publisher and series ids and a pay status of 0, then bought through the engine
		// button position. In every case the eyesight receiver and timer are stopped and the
		// review button is shown.
		if (requestCode == 6) {
			if (data != null && data.getBooleanExtra("isBuy", false)) {
				int bookId = data.getIntExtra("book_id", -1);
				int publishId = data.getIntExtra("shop_id", -1);
				int seriesId = data.getIntExtra("series_id", -1);

				Book book = bookDatabase.getBookById(bookId);
				book.setPublisherId(publishId);
				book.getSeries().setId(seriesId);
				book.setPay_status(0);

				BuyHelper helper = new BuyHelper(this, book, purchaseListener);
				helper.onBuyButtonClick(BuyHelper.ButtonPosition.BTN_POSITION_ENGINE);
			}
			try {
				unregisterReceiver(BookDownloadHelper.eyesightReceiver);
			} catch (IllegalArgumentException e) {
			}
			BookDownloadHelper.stopEyesightTimer(this);
			reviewButton.setVisibility(View.VISIBLE);
		} else if (requestCode == 4103 && resultCode == 4104) {
			User user = getCurrentUser();
			if (user != null) {
				if (user.getVipState() != 1) { // 仍不是VIP时再次打开VIP页面
					Intent intent = new Intent(context, VipReadActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Phones open the full-screen comment page with a slide-in animation; tablets open the pad
	 * version. Both receive the user id, book id and book name, and nothing happens without a
	 * user.
	 */
	private void openCommentPage(View v) {
		User user = getCurrentUser();
		if (user != null) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("user", user.getUserId() + "");
			b.putString("goods", currentBook.getId() + "");
			b.putString("bookName", currentBook.getName());
			intent.putExtras(b);
			if (!AppSettings.getInstance().isTablet()) {
				Intent commentIntent = new Intent(context, SendCommentActivity.class);
				commentIntent.putExtras(intent);
				context.startActivity(commentIntent);
				overridePendingTransition(R.anim.anim_age_left_in, 0);
			} else {
				Intent commentIntent = new Intent(context, SendCommentForPadActivity.class);
				commentIntent.putExtras(intent);
				startActivity(commentIntent);
			}
		}
	}

	/**
	 * Sends the cover-click and detail-view events at most once per intent, tagged with the page
	 * source or a fallback label.
	 */
	private void reportBookView() {
		if (!detailEventSent && currentBook != null) {
			final String pageSource = getIntent().getStringExtra("BOOK_DETAIL_FROM");
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("页面来源", pageSource == null ? "未知" : pageSource);
			AnalyticsUtils.trackEvent(context, "书籍封皮点击次数", currentBook.getName());
			AnalyticsUtils.trackEvent(context, "书籍详情页展示量", currentBook.getName(), properties);
			detailEventSent = true;
		}
	}

	/**
	 * 领取图书：请求成功后开始下载。
	 */
	protected void acquireLibraryBook() {
		if (!AppUtils.isNetworkAvailable((Activity) context)) {
			UiHelper.showToast(context, R.string.net_error);
		} else {
			final User user = getCurrentUser();
			if (user != null) {
				UiHelper.showLoading(context);
				new Thread() {
					@Override
					public void run() {
						final BaseModel model = bookService.loadBookFile(currentBook,
								getIntent().getExtras().getString("org_id"), user.getUserId());
						UiHelper.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								UiHelper.dismissLoading();
								switch (Integer.parseInt(model.getStatuscode())) {
								case 0:
									if (!AppUtils.hasSdcard()) {
										ToastUtils.show(getApplicationContext(),
												context.getResources().getString(R.string.no_sdcard), 1);
										return;
									}
									if (!AppUtils.isNetworkAvailable((Activity) context)) {
										ToastUtils.show(getApplicationContext(), "请检查网络！", 1);
										return;
									}
									if (AppUtils.isMobileNetwork(context)) {
										UiHelper.showConfirmDialog(new OnClickListener() {

											@Override
											public void onClick(View v) {
												startDownload(currentBook);
											}
										}, new OnClickListener() {

											@Override
											public void onClick(View v) {
											}
										}, context);
										break;
									}
									startDownload(currentBook);
									break;
								default:
									UiHelper.showToast(context, model.getError());
									break;
								}
								downloadButton.setEnabled(true);
							}
						});
					}
				}.start();
			}
		}
	}

	/**
	 * Registered in onCreate: "RefreshData" reloads the reviews and "refresh_vip_book_state"
	 * re-evaluates the buttons.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("RefreshData")) {
				loadComments();
			} else if (intent.getAction().equals("refresh_vip_book_state")) {
				refreshButtons(); // 刷新下载按钮
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:
				UiHelper.dismissLoading();
				break;
			case 16: // do nothing.
				if (destroyed) {
				}
				break;
			case 25:
				UiHelper.dismissLoading();
				ToastUtils.show(context, context.getResources().getString(R.string.str_store_temp_user_error),
						0);
				downloadButton.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every caller here passes currentBook, which is also the book the helper is built with; the
	 * purchase path with flag 1 does the actual download.
	 */
	private void startDownload(final Book book) {
		AppUtils.hideSoftInput(context);
		BuyHelper helper = new BuyHelper(context, currentBook, purchaseListener);
		helper.handleBuyClick(1, book);
	}

	/**
	 * Expects a non-null user; true only for a VIP book read by a VIP user.
	 */
	private boolean isVipFreeAccess(User user) {
		return currentBook != null && currentBook.isVipBook() && user.isVip();
	}

	/**
	 * Needs currentBook to be set whenever the VIP check is false; VIP-free access takes priority
	 * over library access.
	 */
	private boolean isLibraryAccess(User user) {
		return !isVipFreeAccess(user) && currentBook.isLibraryBook();
	}

	/**
	 * Returns false for partner users viewing a library book and for free books. Otherwise it
	 * returns true when there is no user, or when a non-VIP user has a queue row for a VIP book;
	 * for example, a non-VIP user who queued a paid VIP book gets true, so getButtonTextRes hides
	 * the progress labels.
	 */
	private boolean needsPurchase() {
		boolean result = false;
		User user = getCurrentUser();
		if (user == null || !user.isPartnerUser() || !currentBook.isLibraryBook()) {
			if (!currentBook.isFree()) {
				DownloadQueue queue = bookDatabase.getDownloadQueueByBookId(currentBook.getId());
				if (user == null || !user.isVip() && (queue != null) && currentBook.isVipBook()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Needs a user. It sends the wanted favorite state to the server; on success it flips the
	 * button and broadcasts the change with the book id. The preference report for favoriting is
	 * sent right away, without waiting for the server.
	 */
	private void toggleFavorite(final boolean isFavored) {
		final User user = getCurrentUser();
		if (user != null) {
			getApi().request(1, //
					Urls.FAVORITE_URL,
					RequestParams.buildBookStatusParams(user.getUserId(), //
							currentBook.getId(), //
							isFavored), Model.class,
					new RequestCallback<Model>(this) {
						@Override
						public void onSuccess(Model m) {
							super.onSuccess(m);
							favoriteButton.setSelected(!favoriteButton.isSelected()); // refresh UI
							// notify data changes
							Intent intent = new Intent("com.BriraRio.favorites.changed");
							intent.putExtra("favorite_changed_type",
									!favoriteButton.isSelected() ? 1 : 0);
							intent.putExtra("favorite_book_id", currentBook.getId());
							LocalBroadcastManager.getInstance(BookDetailActivity.this.context).sendBroadcast(intent);
						}
					});
			if (isFavored) {
				XApiReporter.sendPreferred(//
						user.getShowName(), user.getUserId(), //
						currentBook.getName(), currentBook.getId());
			}
		}
	}

	@Override
	protected String getPageName() {
		return currentBook != null && currentBook.isLibraryBook() ? "学校专区书籍详情页面" : "书籍详情页面";
	}
}
