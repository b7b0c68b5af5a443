/*
 * Shows the downloaded books in a grid on the bookshelf page, with a second grid that groups them
 * by series, a VIP banner and an edit mode for deleting books. onCreateView binds the views,
 * builds the shelf adapter, loads books from bookDao and prunes download queues. loadBooks
 * refreshes the shared books list, the series tags and the series grid together, so every reload
 * goes through it. Download progress arrives through downloadListener and is posted to uiHandler
 * as MSG_UPDATE_PROGRESS. It is then applied to one cell by replaceBook, or to the whole grid when
 * the book id is -1. selectedSeriesId decides whether a reload feeds the adapter all books or only
 * seriesBooks.
 */
package com.BriraRio.fragment.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.BookShelfAndCloudActivity;
import com.app.fragment.bookshelf.BaseFragment;
import com.BriraRio.activity.SeriesDialogActivity;
import com.BriraRio.activity.SeriesDialogForPadActivity;
import com.BriraRio.activity.VipReadActivity;
import com.daldaro.app.MainApplication;
import com.book.customerview.BookShelfGridAdapter;
import com.book.customerview.BookShelfGridView;
import com.book.customerview.SeriesGridAdapter2;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.Series;
import com.BriraRio.data.SeriesDetail;
import com.BriraRio.data.User;
import com.BriraRio.data.VipStatus;
import com.BriraRio.downloadmanager.DownloadController;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.BriraRio.purchase.BuyHelper;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppRouter;
import com.book.utils.AppUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.BookPubdateComparator;
import com.book.utils.BookSerialComparator;
import com.book.utils.ImageLoader2;
import com.book.utils.Logger;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 主界面：书架界面 <br>
 * 功能描述：书架界面的展示，包括显示所有下载的书籍、删除书籍、系列等。<br>
 * 
 */
public class BookShelfFragment extends BaseFragment {

	/** 书架页监听 */
	private ShelfListener shelfListener;

	/**
	 * Callbacks the grid adapter calls for taps, long presses, selection changes and download
	 * buttons. It is created in initAdapter before the adapter that receives it.
	 */
	private BookShelfGridAdapter.BookShelfListener itemListener;

	/** 空书架的推荐空白图 */
	private LinearLayout emptyView;

	/** gridview的适配器 */
	private BookShelfGridAdapter shelfAdapter = null;

	/**
	 * Handler bound to the looper of the thread that builds the fragment. It is used only to delay
	 * exitEditMode after a series dialog opens.
	 */
	private Handler handler = new Handler();

	/** 删除全部按钮 */
	private Button deleteAllButton;

	/** 删除菜单 */
	private PopupWindow deletePopup;

	/** vip横幅 */
	private RelativeLayout vipBannerView;

	/** 关闭vip横幅按钮 */
	private ImageView closeBannerView;

	/** vip横幅文字 */
	private TextView vipText;

	/** vip横幅是否显示 */
	private boolean vipBannerVisible;

	/** 书架 */
	private BookShelfGridView shelfGrid = null;

	/**
	 * Second grid shown in place of shelfGrid in series mode. Each cell is a SeriesDetail, and
	 * tapping it opens a series dialog activity.
	 */
	private BookShelfGridView seriesGrid = null;

	/**
	 * Replaced by a new adapter each time buildSeriesGrid runs, so it reflects the latest
	 * seriesDetails.
	 */
	private SeriesGridAdapter2 seriesAdapter = null;

	/** 要展示的书籍，包含系列或单本 */
	private ArrayList<Book> books = new ArrayList<>();

	/** 系列中的所有书籍 */
	private ArrayList<Book> seriesBooks = new ArrayList<Book>();

	/** 所有系列 */
	private ArrayList<SeriesDetail> seriesDetails = new ArrayList<>();

	/** 标签界面的标签列表，包含系列或者单本 */
	private final List<Series> seriesTags = new ArrayList<Series>();

	/** 去商城逛逛按钮 */
	private TextView goStoreView;

	/** 当前选中的系列标签，-1 为全部 */
	private int selectedSeriesId = -1;

	/** 是否按系列显示 */
	private boolean isSeriesMode;

	/** 拖动的浮窗是否已显示 */
	private boolean dragShown;

	/**
	 * Dispatches UI work by the MSG_ codes declared near the end of the class. The worker thread
	 * and the download callbacks post here so that views are touched on the handler's thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_ERR:
				ToastUtils.show(context,
						getResources().getString(R.string.download_file_err), 1);
				break;
			case MSG_UPDATE_PROGRESS:
				// arg1 carries the book id and arg2 the progress, as packed by postProgress.
				applyProgress(msg.arg1, msg.arg2);
				break;
			case MSG_END_DELETE_BOOK:
				// Ends a delete: leaves edit mode, then forces a full redraw, because a book id of
				// -1 makes applyProgress call notifyDataSetChanged instead of refreshing one cell.
				exitEditMode();
				postProgress(-1, -1);
				break;
			case MSG_DELETE_INFO:
				// The "deleting" text gets a progress dialog with that message. Any other payload
				// falls back to the default progress dialog.
				if (TextUtils.equals(String.valueOf(msg.obj),
						getString(R.string.str_deleting))) {
					UiHelper.showProgressDialog(context, String.valueOf(msg.obj));
				} else {
					UiHelper.showDefaultProgressDialog(context);
				}
				break;
			case MSG_DELETE_NULL:
				// Sent by the delete-all worker thread after it has queued the UI reload, so the
				// dialog closes only after the reload is queued.
				UiHelper.dismissProgressDialog();
				break;
			case MSG_SELECT_SERIES_TAG_ALL:
				TextView tv = new TextView(context);
				tv.setText("全部");
				tv.setTextColor(getResources().getColor(R.color.text_color));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.shelf_tag_text_size));
				tv.setPadding(5, 0, 5, 0);
				tv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_shelf_tag_selector));
				UiHelper.applyTypeface(tv);
				tv.setSelected(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 获取书架的适配器<br>
	 * 功能描述：
	 * 
	 * @return
	 */

	public BookShelfGridAdapter getShelfAdapter() {
		return shelfAdapter;
	}

	/**
	 * 获取书架的gridview<br>
	 * 功能描述：
	 * 
	 * @return
	 */

	public BookShelfGridView getShelfGrid() {
		return shelfGrid;
	}

	/**
	 * 设置父页面监听<br>
	 * 功能描述：
	 * 
	 * @param listener
	 */
	public void setListener(ShelfListener listener) {
		// shelfListener is called without null checks in the download and delete paths, so it must
		// be set before any of those run.
		shelfListener = listener;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checks VIP state and redraws the grid each time the page returns to the foreground,
		// for example after VipReadActivity closes.
		refreshShelf();
	}

	// 更新vip
	public void refreshShelf() {
		// Banner work happens only while updateBannerVisibility or the close button left the
		// banner visible. When the banner is closed no status is fetched, but the adapter is still
		// redrawn below.
		if (vipBannerVisible) {
			currentUser = userManager.getCurrentUser();
			// Guests get the not-opened text without any network request.
			if (AppUtils.isGuest(context, currentUser)) {
				vipText.setText(R.string.vip_not_open);
			} else {
				if (AppUtils.isNetworkAvailable(context)) {
					// 有网络时从服务器刷新会员状态
					updateVipBanner();
					new RequestManager(context, this).get(
							RequestParams.buildUserUrlAlt(currentUser
									.getUserId()), VipStatus.class,
							new RequestCallback<VipStatus>(getSafeContext()) {
								@Override
								public void onSuccess(VipStatus t) {
									super.onSuccess(t);
									new UserDbManager(context)
											.updateVipStatus(t);
									updateVipBanner();
									if (shelfAdapter != null) {
										shelfAdapter.notifyDataSetChanged();
									}
								}
							});
				} else {
					// Offline, the status already stored for the user decides the banner.
					updateVipBanner();
				}
			}

		}
		// 更新书架是否是vip
		if (shelfAdapter != null)
			shelfAdapter.notifyDataSetChanged();
	}

	// 根据会员状态更新vip横幅
	private void updateVipBanner() {
		// Chooses the banner from the stored vip state code. States 0 and 2 always show it, each
		// with its own text. State 1 shows it only when getDayCount gives at most 7, so 5 days
		// shows the below-seven-days text with 5, while 30 hides the banner. Other codes leave the
		// banner as it is.
		User currentUser = userManager.getCurrentUser();
		switch (currentUser.getVipState()) {
		case 0:
			vipBannerView.setVisibility(View.VISIBLE);
			vipText.setText(R.string.vip_not_open);
			break;
		case 1:
			// 如果是正常用户
			String vipdays = currentUser.getVipDays();
			int i = Integer.valueOf(AppUtils.getDayCount(vipdays));
			if (i <= 7) {
				vipBannerView.setVisibility(View.VISIBLE);
				vipText.setText(getString(R.string.vip_below_7_days, i));
			} else {
				vipBannerView.setVisibility(View.GONE);
			}
			break;
		case 2:
			vipBannerView.setVisibility(View.VISIBLE);
			vipText.setText(R.string.vip_out_time);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: bindViews must run first because initAdapter needs shelfGrid and
		// emptyView, and refreshBookList needs the adapter that initAdapter creates.
		rootView = inflater
				.inflate(R.layout.fragment_bookshelf, container, false);
		bindViews();
		initAdapter();
		refreshBookList();
		// Drops download queues whose book is no longer on the shelf, then starts the next
		// download if none is in state 1.
		removeStaleDownloads();

		// The activity's menu button is shown only for a non-empty shelf when the application's
		// version code is 0.
		if (books.size() > 0
				&& ((MainApplication) shelfActivity.getApplication())
						.getVersionCode() == 0)
			shelfActivity.deleteButton.setVisibility(View.VISIBLE);
		return rootView;
	}

	// 弹出vip续费弹窗
	private void showRenewDialog() {
		// Renewal dialog opened from onBookOpen. The close icon only dismisses it; the renew
		// button opens the VIP page through startVipRead and then dismisses. Each path logs its
		// own analytics event.
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.vip_xufei_dia_layout);
		dialog.show();
		AnalyticsUtils.trackEvent(context, "VIP书架续费弹窗", "续费弹窗弹出次数");
		dialog.findViewById(R.id.iv_close_vip_dia).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.clickFeedback(context);
						dialog.dismiss();
						AnalyticsUtils.trackEvent(context, "续费弹窗取消点击");
					}
				});
		dialog.findViewById(R.id.btn_goto_xufei).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startVipRead();
						dialog.dismiss();
						AnalyticsUtils.trackEvent(context, "VIP书架续费弹窗",
								"点击【续费畅读】次数");
					}
				});
	}

	private void startVipRead() {
		AppUtils.clickFeedback(context);
		// currentUser is refreshed from userManager before the VIP page opens, so later reads of
		// that field see the latest user.
		currentUser = userManager.getCurrentUser();
		startActivity(new Intent(context, VipReadActivity.class));
	}

	/**
	 * 清除下载队列中残篇<br>
	 * 功能描述：
	 * 
	 */
	private void removeStaleDownloads() {
		// For each queue, scans the shelf books. A matching id breaks out of the scan; reaching
		// the last book without a match deletes the queue. Example: queues for books 3 and 9 with
		// shelf books 3 and 5 delete only the queue for book 9. With an empty shelf the inner loop
		// never runs, so no queue is deleted.
		ArrayList<DownloadQueue> queues = bookDao.getAllDownloadQueues();
		List<Book> bookList = bookDao.getShelfBooks();
		int bookCount = bookList.size();
		int queueCount = queues.size();
		for (int i = 0; i < queueCount; i++) {
			// 判断书架书是不是在对应的下载队列数据中不存在，则删除该条下载数据
			int bookId = queues.get(i).getBookid();
			for (int a = 0; a < bookCount; a++) {
				int bookid = bookList.get(a).getId();
				if (bookid == bookId) {
					break;
				} else if (a == bookCount - 1) {
					Logger.e("delete", "break---" + queues.get(i).getBookid());
					bookDao.deleteDownloadQueue(queues.get(i));
				}
			}
		}
		// Starts the next download only when no queue is in state 1.
		if (bookDao.findDownloadQueueByState(1) == null) {
			downloadController.startNextDownload();
		}
	}

	/**
	 * 初始化书架的适配器<br>
	 * 功能描述：
	 * 
	 */
	private void initAdapter() {
		itemListener = new BookShelfGridAdapter.BookShelfListener() {

			@Override
			public int getSelectedCount() {
				return 0;
			}

			@Override
			public void onPositionChanged(int from) {
				// 删除单本
				Book mbook = bookDao.getBookById(from);
				showConfirmDialog(mbook,
						getResources().getString(R.string.del_sure), 1,
						getResources().getString(R.string.del));
			}

			@Override
			public void onDownloadAction(Book book, DownloadQueue queue) {
				// Only books whose extension for the queue type is .ygb, .package or .epub get
				// their task paused. Other types go straight to starting the next queued download
				// and refreshing the cell.
				if (book.getExtByType(queue.getType()).equals(".ygb")
						|| book.getExtByType(queue.getType())
								.equals(".package")
						|| book.getExtByType(queue.getType()).equals(".epub")) {
					// Without a stored file path the task URL cannot be built, so the user sees a
					// toast and nothing else changes.
					if (TextUtils.isEmpty(book.getFilePathByType(queue
							.getType()))) {
						ToastUtils.show(
								shelfActivity.getApplicationContext(),
								"暂停失败,文件路径丢失",
								500);
						return;
					}
					// The queue is saved with state 2 before the book is re-read, so both the
					// reloaded Book and the controller see the paused queue.
					queue.setState(2);
					bookDao.saveDownloadQueue(queue);
					book = bookDao.getBookById(book.getId());
					String url = book.getFilePathByType(queue.getType());
					// The task URL is the stored path with its last character dropped and the
					// extension appended, for example "dir/book1" with ".epub" gives
					// "dir/book.epub".
					url = url.substring(0, url.length() - 1)
							+ book.getExtByType(queue.getType());
					downloadController.pauseTask(book.getId(), url);
					AnalyticsUtils.trackEvent(
						context,
						"书架页下载按钮由下载状态切换至暂停状态",
							String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), book.getId()));
				}
				// With the current task paused, the controller moves on to the next queued
				// download if none is active.
				if (!bookDao.hasActiveDownloadQueue()) {
					downloadController.startNextDownload();
				}
				// Progress -1 with a real book id refreshes just that cell through replaceBook.
				// The parent listener receives the same pair.
				postProgress(book.getId(), -1);
				shelfListener.onBookProgress(book.getId(), -1);
				AppUtils.clickFeedback(context);

			}

			@Override
			public void onDownloadPaused(Book book, DownloadQueue queue) {
				// The book is re-read so the helper works on the current database row. On mobile
				// data the user confirms first: both dialog buttons redraw the grid, but only
				// confirm starts the download.
				final Book book2 = bookDao.getBookById(book.getId());
				if (AppUtils.isMobileNetwork(shelfActivity.getApplicationContext())) {
					// 流量提醒
					UiHelper.showMobileDataDialog(new OnClickListener() {

						@Override
						public void onClick(View v) {
							BookDownloadHelper.onDownloadClicked(book2,
									bookDao,
									shelfActivity.getApplicationContext(),
									downloadController);
							shelfAdapter.notifyDataSetChanged();
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 取消 无操作
							shelfAdapter.notifyDataSetChanged();
						}
					}, context);
				} else {
					BookDownloadHelper.onDownloadClicked(book2, bookDao,
							shelfActivity.getApplicationContext(), downloadController);
					shelfAdapter.notifyDataSetChanged();
				}
				// The cell refresh and the listener notice go out at once, before any mobile-data
				// dialog is answered.
				postProgress(book2.getId(), -1);
				shelfListener.onBookProgress(book.getId(), -1);
				AppUtils.clickFeedback(context);
				AnalyticsUtils.trackEvent(
						context,
						"书架页下载按钮由暂停状态切换至下载状态",
						String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(),
								book.getId()));
			}

			@Override
			public void onBookClick(Book book) {
				// A download is started only when the book has no queue, or its queue state is
				// neither 1 nor 5. Cellular networks get the same mobile-data prompt as above.
				// openBook is called in every case, whatever the queue state.
				final Book book2 = bookDao.getBookById(book.getId());
				DownloadQueue queue = bookDao
						.getDownloadQueueByBookId(book2.getId());
				if (queue == null
						|| (queue.getState() != 1 && queue
								.getState() != 5)) {
					if (AppUtils
							.isMobileNetwork(shelfActivity.getApplicationContext())) {
						// 流量提醒
						UiHelper.showMobileDataDialog(new OnClickListener() {

							@Override
							public void onClick(View v) {
								BookDownloadHelper.onDownloadClicked(book2,
										bookDao,
										shelfActivity.getApplicationContext(),
										downloadController);
								shelfAdapter.notifyDataSetChanged();
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 取消 无操作
								shelfAdapter.notifyDataSetChanged();
							}
						}, context);
					} else {
						BookDownloadHelper.onDownloadClicked(book2, bookDao,
								shelfActivity.getApplicationContext(),
								downloadController);
						shelfAdapter.notifyDataSetChanged();
					}
				}
				BookDownloadHelper.openBook(shelfActivity, book2, bookDao,
						userManager.getCurrentUser());
				AppUtils.clickFeedback(context);
				AnalyticsUtils.trackEvent(
					context,
					"书架页封皮点击开始阅读",
					String.format("书籍名称：【%s】书籍ID：【%s】", book2.getName(), book2.getId()));

			}

			@Override
			public void onBookRemoved(Book book) {

			}

			@Override
			public void onCellLongPress(View view, int position) {// 长按进入删除状态。
				// A long press enters edit mode with delete-all already enabled, without waiting
				// for a selection change.
				enterEditMode();
				deleteAllButton.setEnabled(true);
				AppUtils.clickFeedback(context);
			}

			@Override
			public void onClearSelection() {
				// Shows delete-all again if the adapter is still in edit mode. It then ends
				// dragging, which re-enables clickListener, and removes the floating cover if one
				// is shown.
				showDeleteButton();
				dragging = false;
				if (dragShown) {
					removeDragView();
				}
			}

			@Override
			public void onSelectionChanged(boolean nonEmpty) {
				if (nonEmpty) {
					deleteAllButton.setEnabled(true);
				} else {
					deleteAllButton.setEnabled(false);
				}
			}

			@SuppressLint("InflateParams")
			@Override
			public void onPositionRemoved(int from) {
				floatingView = shelfActivity.getLayoutInflater().inflate(
						R.layout.grid_drag_item, null);
				LayoutParams params = new LayoutParams(
						AppUtils.getScreenWidth() / 10,
						(AppUtils.getScreenWidth()) * 2 / 15);
				params.gravity = Gravity.CENTER;
				ImageView bookPhoto = (ImageView) floatingView
						.findViewById(R.id.iv_book_photo);
				bookPhoto.setLayoutParams(params);
				ImageLoader2.getInstance().displayImage(
						books.get(from).getImagePath(),
						bookPhoto, ImageLoader2.ImageType.BOOK_COVER);
				addDragView(from);
				dragging = true;
			}

			@Override
			public void onBookOpen() {
				// Renewal is offered only online; offline the user gets a toast instead of the
				// dialog.
				if (AppUtils.isNetworkAvailable(context))
					showRenewDialog();
				else
					UiHelper.showToast(context, R.string.offline_xufei);
			}
		};

		AppRouter.setupEmptyView(shelfActivity, emptyView);

		// The adapter receives the current books list and the grid itself. Later reloads hand it
		// new lists through updateBooks.
		shelfAdapter = new BookShelfGridAdapter(books, context, itemListener, shelfGrid);
		shelfGrid.setAdapter(shelfAdapter);
	}

	/**
	 * 绑定控件 <br>
	 * 功能描述：
	 */
	private void bindViews() {
		// The store, delete-all and cancel buttons share clickListener with the activity's menu
		// button, and it dispatches on the view id.
		goStoreView = (TextView) rootView.findViewById(R.id.go_store);
		goStoreView.setOnClickListener(clickListener);

		deleteAllButton = (Button) rootView.findViewById(R.id.btn_delete_all);
		deleteAllButton.setOnClickListener(clickListener);

		shelfActivity.deleteButton.setOnClickListener(clickListener);

		rootView.findViewById(R.id.btn_cancel_delete).setOnClickListener(
				clickListener);

		/** 书架显示区域 */
		shelfGrid = (BookShelfGridView) rootView
				.findViewById(R.id.gridview_shelf);

		seriesGrid = (BookShelfGridView) rootView
				.findViewById(R.id.gridview_shelf_series);

		emptyView = (LinearLayout) rootView.findViewById(R.id.imagev_empty);

		// 删除区域
		ViewGroup.LayoutParams deleteParams = rootView.findViewById(R.id.delete_area)
				.getLayoutParams();
		// The delete bar takes the same height as defaultTabHeight.
		deleteParams.height = defaultTabHeight;

		// Pads get five columns in both grids. Phones instead stretch the delete bar to the full
		// width.
		if (AppUtils.isPad(shelfActivity)) {
			shelfGrid.setNumColumns(5);
			seriesGrid.setNumColumns(5);
		} else {
			deleteParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		downloadController.setCallback(downloadListener);
		// The application-wide syncing flag, set by the series and single-book menu items, chooses
		// which grid starts visible.
		if (((MainApplication) shelfActivity.getApplication()).isSyncing()) {
			seriesGrid.setVisibility(View.VISIBLE);
			shelfGrid.setVisibility(View.GONE);
		}

		vipBannerView = (RelativeLayout) rootView
				.findViewById(R.id.rl_vip_banner);
		closeBannerView = (ImageView) rootView
				.findViewById(R.id.tv_close_vip_banner);
		vipText = (TextView) rootView.findViewById(R.id.vip_text);
		// 点击banner进入会员页
		vipBannerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A banner tap logs the banner text, then opens the VIP page only when a network
				// is available.
				AnalyticsUtils.trackEvent(context, "书架悬浮窗banner点击",
						vipText.getText().toString());
				if (!AppUtils.isNetworkAvailable(context)) {
					UiHelper.showToast(context, R.string.bad_net_error);
					return;
				}
				startVipRead();
			}
		});
		closeBannerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AppUtils.clickFeedback(context);
				// Closing hides the banner and stores today's date and a higher close count in
				// banner_close_info. updateBannerVisibility reads both to decide when the banner
				// returns. commit writes them before the method continues.
				vipBannerView.setVisibility(View.GONE);
				SharedPreferences sp = context.getSharedPreferences(
						"banner_close_info", Context.MODE_PRIVATE);
				int close_time = sp.getInt("close_time", 0);
				SharedPreferences.Editor editor = sp.edit();
				String date_now = AppUtils.DATE_FORMAT
						.format(new Date());
				editor.putString("date", date_now);
				editor.putInt("close_time", close_time + 1);
				editor.commit();
				// While this is false, refreshShelf skips all VIP status work.
				vipBannerVisible = false;
				AnalyticsUtils.trackEvent(context, "书架悬浮窗关闭按钮点击");
			}
		});
		updateBannerVisibility();
	}

	// 之前关是第一次关了之后第二天弹出 ， 第二次关了之后3天后弹出
	private void updateBannerVisibility() {
		// Library users never see the banner. If it was never closed it shows. After one close it
		// returns once at least a day has passed (days > 0); after two or more closes it needs
		// days > 2, so a banner closed on the 10th shows again from the 13th. On a ParseException
		// the visibility stays as it was, and vipBannerVisible mirrors whatever the view ends up
		// with.
		User currentUser = userManager.getCurrentUser();
		if (currentUser != null && currentUser.isLibrary()) {
			vipBannerView.setVisibility(View.GONE);
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("banner_close_info",
				Context.MODE_PRIVATE);
		int close_time = sp.getInt("close_time", 0);
		if (close_time == 0) {
			vipBannerView.setVisibility(View.VISIBLE);
		} else {
			// 根据日期判断banner是否需要显示
			String date = sp.getString("date", "1970-01-01");
			try {
				String date_now = AppUtils.DATE_FORMAT.format(new Date());
				Date d2 = AppUtils.DATE_FORMAT.parse(date_now);
				Date d1 = AppUtils.DATE_FORMAT.parse(date);
				// Both dates went through DATE_FORMAT, so the difference divided by 86,400,000 ms
				// counts whole calendar days.
				long days = (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24);
				if (close_time == 1) {
					if (days > 0)
						vipBannerView.setVisibility(View.VISIBLE);
					else
						vipBannerView.setVisibility(View.GONE);
				} else {
					if (days > 2)
						vipBannerView.setVisibility(View.VISIBLE);
					else
						vipBannerView.setVisibility(View.GONE);
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		vipBannerVisible = vipBannerView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 退出编辑模式<br>
	 * 功能描述：
	 */
	public void exitEditMode() {
		// Reverses enterEditMode: it restores the title bar, hides the delete area and re-enables
		// tab clicks and pager swiping. It also clears the adapter's selection and disables
		// delete-all. Outside edit mode it simply reapplies the same state.
		shelfActivity.getTitleBar().setVisibility(View.VISIBLE);
		shelfAdapter.clearSelection();
		rootView.findViewById(R.id.delete_area).setVisibility(View.GONE);
		deleteAllButton.setEnabled(false);
		shelfAdapter.notifyDataSetChanged();
		shelfActivity.tabStrip.setClickable(true);
		shelfActivity.viewPager.setScrollEnable(true);
	}

	/**
	 * 进入删除模式，整个界面都关联上点击监听
	 */
	private void enterEditMode() {
		// Locks paging and tab clicks so the user stays on the shelf while deleting. The adapter's
		// own edit flag is set by its callers, not here.
		shelfActivity.viewPager.setScrollEnable(false);
		shelfActivity.getTitleBar().setVisibility(View.GONE);
		rootView.findViewById(R.id.delete_area).setVisibility(View.VISIBLE);
		shelfActivity.tabStrip.setClickable(false);
	}

	/**
	 * 删除书籍<br>
	 * 功能描述：
	 * 
	 * @param book 要删除的书籍
	 */
	private void deleteBook(Book book) {
		// userId stays -1 when no user is signed in. The type comes from the book's queue, or from
		// getDownloadType(false) when there is none. Exceptions from the helper become a
		// delete-failed toast, so a batch delete goes on to the next book.
		int userId = -1;
		User user = userManager.getCurrentUser();
		if (user != null)
			userId = user.getUserId();
		DownloadQueue queue = bookDao.getDownloadQueueByBookId(book.getId());
		// 没有下载队列时按本机下载正本的类型删除
		int type = queue != null ? queue.getType() : AppUtils.getDownloadType(false);
		try { // 尝试删除
			Logger.e("删除书籍", "----------------------------------");
			Logger.e("book.getFilePathLocal()", book.getFilePathLocal() + "");
			Logger.e("mContext", context + "");
			Logger.e("mBookDataControl", bookDao + "");
			Logger.e("mDownloadAndReadControler", downloadController + "");
			Logger.e("bookId", book.getId() + "");
			Logger.e("userId", userId + "");
			Logger.e("queue.getType()", type + "");
			BookDownloadHelper.deleteBookFiles(context, bookDao,
					downloadController, book, userId, type);
			AnalyticsUtils.trackEvent(
				context,
				"书架页删除书籍事件",
				String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), book.getId()));
		} catch (Exception e) {
			Logger.e("e.getMes", e.getMessage() + "");
			UiHelper.showToast(
				context,
				context.getResources().getString(R.string.del_fail));
		}
	}

	public void refreshBookList() {
		/** 书库列表 */
		shelfAdapter.updateBooks(loadBooks(), true);
		shelfAdapter.notifyDataSetChanged();
		if (books.size() > 0)
			emptyView.setVisibility(View.GONE);
		else
			emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * 从数据库获取书籍列表<br>
	 * 功能描述：
	 * 
	 * @return 书籍列表
	 */
	private ArrayList<Book> loadBooks() {
		// Replaces the books field with a fresh list, so anything holding the old list must
		// receive the new one through updateBooks. Tags are built before the series grid because
		// buildSeriesGrid iterates over seriesTags.
		books = bookDao.getShelfBooks();
		buildSeriesTags(true);
		buildSeriesGrid(true);
		return books;
	}

	/**
	 * 
	 * 加载系列标签<br>
	 * 功能描述：
	 * 
	 * @param sync
	 *            是否从数据库读取系列。
	 */
	@SuppressLint("NewApi")
	private void buildSeriesTags(boolean sync) {
		// The "全部" tag with id -1 is always first. For each book with a series, a matching tag id
		// ends the inner loop; reaching the last tag without a match appends one tag. This way
		// each series appears once, so books in series 4, 4 and 7 give tags -1, 4, 7. With sync
		// the Series is re-read from bookDao and skipped if missing; otherwise the book's own
		// Series is used.
		seriesTags.clear();

		Series seriesall = new Series();
		seriesall.setId(-1);
		seriesall.setName("全部");
		seriesTags.add(seriesall);
		if (!books.isEmpty()) {
			for (Book book : books) {
				// 如果为系列
				if (book.getSeries() != null) {
					// 系列相同
					for (Series s : seriesTags) {
						if (book.getSeries().getId() == s.getId()) {
							break;
						} else {
							// 循环到末尾，添加系列标签
							if (s.equals(seriesTags.get(seriesTags.size() - 1))) {
								if (sync) {
									Series series = bookDao
											.getSeriesById(book.getSeries().getId());
									if (series != null) {
										seriesTags.add(series);
									}
								} else {
									seriesTags.add(book.getSeries());
								}
								break;
							}
						}
					}
				}
			}
		}

		LayoutParams params = new LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.shelf_tag_width),
				LayoutParams.MATCH_PARENT);

		for (final Series tag : seriesTags) {
			// Tags with an empty name get no text view.
			if (TextUtils.isEmpty(tag.getName()))
				continue;
			TextView tv = new TextView(context);
			String text = tag.getName();
			// Four-character names are split two and two over the two lines set below, so "ABCD"
			// becomes "AB" over "CD". Other lengths are left to wrap.
			if (text != null && text.length() == 4)
				text = text.substring(0, 2) + "\n" + text.substring(2, 4);
			tv.setText(text);

			tv.setLayoutParams(params);
			tv.setTextColor(getResources().getColorStateList(
					R.color.tag_color_selector));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.shelf_tag_text_size));
			tv.setPadding(5, 0, 5, 0);
			tv.setLines(2);

			tv.setBackgroundResource(R.drawable.bg_shelf_tag_selector);
			UiHelper.applyTypeface(tv);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// A tag click leaves edit mode and records the tag id, so the choice survives
					// later reloads. With sync it loads that series' books from bookDao, or all
					// books for -1, into the adapter. Otherwise it filters books locally into
					// seriesBooks. That list is sorted by publication date when the first book has
					// a blank serial number, else by serial number.
					AnalyticsUtils.trackEvent(context,
							"YunBookViewMenuSeries", ((TextView) view).getText()
									.toString());
					exitEditMode();
					selectedSeriesId = tag.getId();
					view.setSelected(true);
					if (tag.getId() == -1) {
						// 显示所有书籍
						if (sync) {
							shelfAdapter.updateBooks(books, true);
							shelfAdapter.notifyDataSetChanged();
						}
					} else {
						if (sync) {
							seriesBooks = bookDao.getShelfBooksBySeries(tag
									.getId());
							shelfAdapter.updateBooks(seriesBooks, true);
							shelfAdapter.notifyDataSetChanged();
						} else {
							// 显示对应系列的书籍
							int seriesId = tag.getId();
							List<Book> seriesBookList = new ArrayList<Book>();
							for (Book b : books) {
								if (b.getSeries().getId() == seriesId) {
									seriesBookList.add(b);
								}
							}
							seriesBooks.clear();
							int size = seriesBookList.size();
							if (size > 0) {
								if (AppUtils.isBlank(seriesBookList
										.get(0).getSerial_number())) {
									// 按书籍发表时间排序
									Collections.sort(seriesBookList,
											new BookPubdateComparator());
								} else {
									// 按系列排序
									Collections.sort(seriesBookList,
											new BookSerialComparator());
								}
								seriesBooks.addAll(seriesBookList);
							}
						}
					}
				}
			});

			// Reapplies the previous choice after a rebuild. For a specific series it also
			// performs the click, so the adapter shows that series again.
			if (tag.getId() == selectedSeriesId) {// 选中上一次选中的标签
				tv.setSelected(true);
				if (selectedSeriesId != -1) // 如果上次选中系列的话，
					tv.performClick();
			}

		}
		;
	}

	private void buildSeriesGrid(boolean sync) {
		// Builds one SeriesDetail per tag except "全部", each holding that series' shelf books from
		// bookDao. A new adapter then replaces the previous one on seriesGrid.
		if (seriesDetails.size() != 0)
			seriesDetails.clear();
		for (Series series : seriesTags) {
			if (series.getName().equals("全部"))
				continue;
			SeriesDetail seriesDetail = new SeriesDetail();
			seriesDetail.setName(series.getName());
			seriesDetail.setId(series.getId());
			seriesDetail.setLogo_path(series.getLogo_path());
			seriesDetail.setLogo_path_loc(series.getLogo_path_loc());
			seriesDetail.setmSeriesBooks(bookDao
					.getShelfBooksBySeries(seriesDetail.getId()));
			seriesDetails.add(seriesDetail);
		}

		seriesAdapter = new SeriesGridAdapter2(seriesDetails, context);
		seriesGrid.setAdapter(seriesAdapter);
		seriesGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppUtils.clickFeedback(context);
				Intent intent = null;
				// Pads open the pad variant of the series dialog. The chosen SeriesDetail and
				// whether the delete area is showing are passed along. Request code 100 is handled
				// in onActivityResult, and edit mode is left 500 ms after launch.
				if (AppUtils.isPad(shelfActivity))
					intent = new Intent(shelfActivity,
							SeriesDialogForPadActivity.class);
				else
					intent = new Intent(shelfActivity, SeriesDialogActivity.class);
				intent.putExtra("series_infos", (Serializable) seriesDetails.get(position));
				intent.putExtra("isDeleteMode",
						rootView.findViewById(R.id.delete_area)
								.getVisibility() == View.VISIBLE);
				startActivityForResult(intent, 100);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						exitEditMode();
					}
				}, 500);
			}
		});

	}

	/**
	 * 提交更新列表<br>
	 * 功能描述：
	 * 
	 * @param bookId
	 * @param progress
	 */
	private void postProgress(int bookId, int progress) {
		// Always goes through uiHandler, even on its own thread, so the cell update runs after the
		// current callback returns.
		Message msg = uiHandler.obtainMessage();
		msg.what = MSG_UPDATE_PROGRESS;

		msg.arg1 = bookId;
		msg.arg2 = progress;

		uiHandler.sendMessage(msg);
	}

	/**
	 * 更新列表<br>
	 * 功能描述：
	 * 
	 * @param bookId
	 * @param progress
	 */
	private void applyProgress(int bookId, int progress) {
		// Before the adapter exists nothing happens. A book id of -1 redraws the whole grid; any
		// other id refreshes only the matching cell.
		if (shelfAdapter != null) {
			if (bookId == -1) {
				shelfAdapter.notifyDataSetChanged();
			} else {
				replaceBook(bookId, progress);
			}
		}
	}

	/**
	 * 替换书籍<br>
	 * 功能描述：
	 * 
	 * @param bookId
	 * @param progress
	 */
	private void replaceBook(int bookId, int progress) {
		Book book = null;
		// Searches the list the adapter is showing, which may be one series, not the full books
		// list. A book outside the shown list gets no cell refresh.
		List<Book> shownBooks = shelfAdapter.getBooks();
		int idx = -1;
		for (int idx2 = 0; shownBooks != null && idx2 < shownBooks.size(); idx2++) {
			Book book2 = shownBooks.get(idx2);
			if (bookId == book2.getId()) {
				book = book2;
				idx = idx2;
				break;
			}
		}
		if (idx != -1) {
			shelfAdapter.refreshCell(idx, book);
		}
	}

	public void showConfirmDialog(final Book book, String msg, final int action,
			String title) {
		// action 1 is the only action that does anything: it deletes the book, then reloads the
		// shelf 100 ms after the dialog closes. Any dismissal, confirm or cancel, shows delete-all
		// again if the adapter is still in edit mode.
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
		dialog.show();
		dialog.setContentView(R.layout.dialog_reload);
		Button sureButton = (Button) dialog.findViewById(R.id.btn_sure);
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AnalyticsUtils.trackEvent(context, "ShelfViewDeleteBooks",
						"titleName:弹出框 是");
				dialog.dismiss();
				uiHandler.postDelayed(new Runnable() {
					public void run() {
						switch (action) {
						case 1:
							deleteBook(book);
							reloadAfterDelete();
							break;
						default:
							break;
						}
					}
				}, 100);
			}
		});
		Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AnalyticsUtils.trackEvent(context, "ShelfViewDeleteBooks",
						"titleName:弹出框 否");
				dialog.dismiss();
			}
		});
		UiHelper.applyTypeface(sureButton);
		UiHelper.applyTypeface(cancelButton);

		UiHelper.applyTypeface(
				(TextView) dialog.findViewById(R.id.btn_title));
		UiHelper.applyTypeface(
				(TextView) dialog.findViewById(R.id.tv_content));

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				showDeleteButton();
			}
		});

	}

	public void updateProgress(int bookId, int progress) {
		// Public entry for callers outside the fragment. Unlike postProgress it applies the update
		// at once on the caller's thread.
		applyProgress(bookId, progress);
	}

	private void reloadAfterDelete() {
		// Reloads from the database and gives the adapter either all books or seriesBooks,
		// depending on the selected tag. An empty shelf shows the empty view, hides the menu
		// button and leaves edit mode. It then resumes downloads if none is active and queues
		// MSG_END_DELETE_BOOK for a final redraw.
		books = loadBooks();

		if (selectedSeriesId == -1) {
			shelfAdapter.updateBooks(books,true);
		} else {
			shelfAdapter.updateBooks(seriesBooks,true);
		}

		if (books.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			shelfActivity.deleteButton.setVisibility(View.INVISIBLE);
			exitEditMode();
		}

		if (!bookDao.hasActiveDownloadQueue()) {
			downloadController.startNextDownload();
		}
		uiHandler.sendEmptyMessage(MSG_END_DELETE_BOOK);
	}

	private void removeDragView() {
		// Removes the floating cover from the window only when one exists, and clears both the
		// reference and dragShown.
		if (floatingView != null) {
			windowManager.removeView(floatingView);
			dragShown = false;
			floatingView = null;
		}
	}

	private void showDeleteButton() {
		// Delete-all is shown again only while the adapter reports edit mode.
		if (shelfAdapter != null && shelfAdapter.isEditMode()) {
			deleteAllButton.setVisibility(View.VISIBLE);
		}
	}

	private void addDragView(int pos) {
		// The floating cover is a separate window placed at the drag offsets, at 80% opacity and
		// not limited to the screen bounds. It starts invisible and triggers a 20 ms vibration
		// when added.
		windowParams = new WindowManager.LayoutParams();
		windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.height = LayoutParams.WRAP_CONTENT;
		windowParams.width = LayoutParams.WRAP_CONTENT;
		windowParams.x = dragOffsetX;
		windowParams.y = dragOffsetY;
		windowParams.alpha = 0.8f;
		windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		windowParams.format = PixelFormat.RGBA_8888;
		windowManager.addView(floatingView, windowParams);
		dragShown = true;
		vibrator.vibrate(20);
		floatingView.setVisibility(View.INVISIBLE);

		int[] loc = new int[2];
		shelfGrid.getLocationInWindow(loc);

	}

	/**
	 * 页面切换到书架时，恢复下载回调并更新空书架显示<br>
	 * 功能描述：
	 * 
	 */
	public void scrollToTop() {
		// Re-registers downloadListener so progress reaches this page again. It then matches the
		// menu button and empty view to the current book count.
		downloadController.setCallback(downloadListener);
		if (books.size() > 0) {
			shelfActivity.deleteButton.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			shelfActivity.deleteButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Every callback is re-posted to uiHandler before touching views, then forwarded to
	 * shelfListener. A failure reports progress 0 and completion reports 100.
	 */
	private final DownloadController.DownloadCallback downloadListener = new DownloadController.DownloadCallback() {

		@Override
		public void onProgress(final int bookId, final int progress) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					postProgress(bookId, progress);
					shelfListener.onBookProgress(bookId, progress);
				}
			});
		}

		@Override
		public void onFailure(final int bookId, int reason) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					postProgress(bookId, 0);
					shelfListener.onBookProgress(bookId, 0);
				}
			});
		}

		@Override
		public void onComplete(final int bookId) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					postProgress(bookId, 100);
					shelfListener.onBookProgress(bookId, 100);
				}
			});
		}
	};

	/**
	 * Message codes for uiHandler; only their distinctness matters to handleMessage.
	 */
	private final static int MSG_END_DELETE_BOOK = 2;
	private final static int MSG_DOWNLOAD_ERR = 3;
	private final static int MSG_UPDATE_PROGRESS = 4;
	private final static int MSG_DELETE_NULL = 14;
	private final static int MSG_DELETE_INFO = 13;
	private final static int MSG_SELECT_SERIES_TAG_ALL = 24;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 100:
			if (intent.getBooleanExtra("hasDeleteBook", false)) {
				reloadAfterDelete();
				shelfListener.onBooksDeleted();
			}
			downloadController.setCallback(downloadListener);
			break;
		case 4103:
			if (resultCode == 4104) {
				startActivity(new Intent(context, VipReadActivity.class));
			}
			break;
		}
	}

	/**
	 * 处理试读中的购买 功能描述：
	 * 
	 */
	public void handleBuyResult(Intent intent) {
		// Reloads the books, but updates the adapter only when the "全部" tag is selected. When
		// isBuy is set, it starts a purchase through BuyHelper for book_id, using shop_id and
		// series_id, each defaulting to -1.
		loadBooks();
		if (shelfAdapter != null && selectedSeriesId == -1) {
			shelfAdapter.updateBooks(books,true);
			shelfAdapter.notifyDataSetChanged();
		}
		if (intent != null && intent.getBooleanExtra("isBuy", false)) {
			int bookId = intent.getIntExtra("book_id", -1);
			int onSell = intent.getIntExtra("shop_id", -1);
			int seriesId = intent.getIntExtra("series_id", -1);
			Book book = bookDao.getBookById(bookId);
			BuyHelper helper = new BuyHelper(shelfActivity, bookId, false,
					-1, book.getName(),
					book.getPrice(), 0, null, onSell, seriesId);
			helper.onBuyButtonClick(BuyHelper.ButtonPosition.BTN_POSITION_ENGINE);
			AnalyticsUtils.trackEvent(
				context,
				"书籍试读中购买",
				String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), bookId));
		}
	}

	/**
	 * 重新加载书籍列表<br>
	 * 功能描述：
	 * 
	 */
	public void reloadBooks() {
		// Unlike reloadAfterDelete, this always shows the full list, whatever tag is selected.
		books = loadBooks();
		shelfAdapter.updateBooks(books,true);
		shelfAdapter.notifyDataSetChanged();
	}

	@Override
	public void onViewReady() {
		// Scrolls the shelf grid back to its first row, passing 300 to the helper.
		AppUtils.smoothScrollToTop(shelfGrid, 300);
	}

	// 去逛逛
	private BookShelfAndCloudActivity.RefreshListener storeCallback;

	public void setStoreCallback(BookShelfAndCloudActivity.RefreshListener storeCallback) {
		this.storeCallback = storeCallback;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// selectedSeriesId is reset to -1 on every click, before the selected and dragging
			// checks can return. Already-selected views and clicks during a drag are ignored. A
			// non-empty title is logged after the switch.
			selectedSeriesId = -1;
			String title = "";
			if (v.isSelected())
				return;
			if (dragging)
				return;// 拖动时不响应其他点击事件。
			switch (v.getId()) {
			case R.id.btn_cancel_delete:
				AppUtils.clickFeedback(context);
				title = "btn_cancel_delete";
				exitEditMode();
				break;
			case R.id.btn_delete_all:
				AppUtils.clickFeedback(context);
				title = "btn_delete_all";
				// Confirming hides the delete bar and posts MSG_DELETE_INFO to show the progress
				// dialog. The selected books are then deleted on a new thread. The UI reload is
				// posted before MSG_DELETE_NULL, so it is queued ahead of the dialog closing.
				UiHelper.showConfirmDialog(
					(Activity) context,
					getString(R.string.str_delete_all_title),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								AppUtils.clickFeedback(context);
								shelfActivity.getTitleBar().setVisibility(
										View.VISIBLE);
								rootView.findViewById(R.id.delete_area).setVisibility(
										View.GONE);
								deleteAllButton.setEnabled(false);
								if (shelfAdapter != null) {
									Message msg = uiHandler.obtainMessage();
									msg.what = MSG_DELETE_INFO;
									msg.obj = getString(R.string.str_deleting);
									uiHandler.sendMessage(msg);
									new Thread(new Runnable() {
										@Override
										public void run() {
											List<Book> books = shelfAdapter
													.getSelectedBooks();
											// 如果全部选中了，selectedSeriesId设为“全部”
											if ((books.size() == shelfAdapter
													.getCount())) {
												selectedSeriesId = -1;
											}
											if (books != null) {
												for (int i = 0; i < books
														.size(); i++) {
													deleteBook(books.get(i));
												}
											}
											// 在UI线程刷新
											uiHandler.post(new Runnable() {
												@Override
												public void run() {
													shelfAdapter.clearSelection();
													// 重新加载字段
													reloadAfterDelete();
													shelfListener.onBooksDeleted();
												}
											});
											uiHandler
													.sendEmptyMessage(MSG_DELETE_NULL);
										}
									}).start();
								}
							}
						});
				break;
			case R.id.go_store:
				AppUtils.clickFeedback(context);
				if (storeCallback != null)
					storeCallback.onRefresh();
				AnalyticsUtils.trackEvent(
						getActivity(),
						"书架页",
						"【去书城逛逛】按钮点击");
				break;
			case R.id.delelte_top:
				AppUtils.clickFeedback(context);
				View contentView = shelfActivity.getLayoutInflater().inflate(
								R.layout.delete_pop, null);
				// A 120 dp wide popup drops below the activity's menu button, shifted 20 dp. It
				// highlights whichever grid is currently visible.
				deletePopup = new PopupWindow(contentView,
						AppUtils.dip2px(120.0F, shelfActivity),
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
						true);
				deletePopup.setBackgroundDrawable(new BitmapDrawable());
				deletePopup.setOutsideTouchable(true);
				deletePopup.setFocusable(true);
				View parent = shelfActivity.deleteButton;
				deletePopup.showAsDropDown(parent,
						AppUtils.dip2px(20.0F, shelfActivity), 0);
				if (shelfGrid.getVisibility() == View.VISIBLE) {
					((ImageView) contentView.findViewById(R.id.show_series_tag))
							.setImageResource(R.drawable.img_shelfstyle_selected_360);
					((TextView) contentView.findViewById(R.id.show_book))
							.setTextColor(getResources().getColor(
									R.color.colorPrimary));
				} else {
					((ImageView) contentView.findViewById(R.id.show_book_tag))
							.setImageResource(R.drawable.img_shelfstyle_selected_360);
					((TextView) contentView.findViewById(R.id.show_series))
							.setTextColor(getResources().getColor(
									R.color.colorPrimary));
				}
				deletePopup.update();
				contentView.findViewById(R.id.delete_area).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								AppUtils.clickFeedback(context);
								deletePopup.dismiss();
								// Edit mode starts only with books on the shelf and the adapter
								// not already editing. Delete-all stays disabled until something
								// is selected.
								if (!books.isEmpty() &&
										!shelfAdapter.isEditMode()) {
									shelfAdapter.setEditMode(true);
									shelfAdapter.notifyDataSetChanged();
									enterEditMode();
									deleteAllButton.setEnabled(false);
								}
								AnalyticsUtils.trackEvent(
										getActivity(),
										"书架页",
										"【删除书籍】按钮点击");
							}
						});

				contentView.findViewById(R.id.show_book_area).setOnTouchListener(
						new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Press highlights the label and release switches mode. Returning
								// true consumes every event, so no click listener fires on this
								// area.
								switch (event.getAction()) {

								case MotionEvent.ACTION_DOWN:
									((TextView) v.findViewById(R.id.show_book))
											.setTextColor(getResources().getColor(
													R.color.colorPrimary));
									break;

								case MotionEvent.ACTION_UP:
									AppUtils.clickFeedback(context);
									// Single-book mode clears the application's syncing flag, so
									// the shelf grid is the one restored next time.
									isSeriesMode = false;
									deletePopup.dismiss();
									shelfGrid.setVisibility(View.VISIBLE);
									seriesGrid.setVisibility(View.GONE);
									exitEditMode();
									((MainApplication) shelfActivity.getApplication())
											.setSyncing(false);
									AnalyticsUtils.trackEvent(
											getActivity(),
											"书架页",
											"【显示单本】按钮点击");
									break;
								default:
									break;
								}
								return true;
							}
						});

				contentView.findViewById(R.id.show_series_area).setOnTouchListener(
						new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {

								case MotionEvent.ACTION_DOWN:
									((TextView) v.findViewById(R.id.show_series))
											.setTextColor(getResources().getColor(
													R.color.colorPrimary));
									break;

								case MotionEvent.ACTION_UP:
									AppUtils.clickFeedback(context);
									// Series mode sets the syncing flag. If the delete bar is
									// open, delete-all is disabled, because series cells are not
									// selectable in shelfAdapter.
									isSeriesMode = true;
									deletePopup.dismiss();
									shelfGrid.setVisibility(View.GONE);
									seriesGrid.setVisibility(View.VISIBLE);
									if (rootView.findViewById(R.id.delete_area)
											.getVisibility() == View.VISIBLE) {
										rootView.findViewById(R.id.btn_delete_all)
												.setEnabled(false);
									}
									((MainApplication) shelfActivity.getApplication())
											.setSyncing(true);
									AnalyticsUtils.trackEvent(
											getActivity(),
											"书架页",
											"【显示系列】按钮点击");
									break;
								default:
									break;
								}
								return true;
							}
						});
				AnalyticsUtils.trackEvent(
						getActivity(),
						"书架页",
						"【菜单】按钮点击");

			}

			if (!title.equals(""))
				AnalyticsUtils.trackEvent(context,
						"ShelfViewDeleteBooks", "titleName:" + title);
		}
	};

	/**
	 * 书架页监听<br>
	 * 功能描述：
	 * 
	 */
	public interface ShelfListener {
		/**
		 * 更新下载进度
		 */
		void onBookProgress(int bookId, int progress);

		/**
		 * 书籍删除后通知
		 */
		void onBooksDeleted();
	}

	@Override
	public String getPageName() {
		// Fixed name this page reports as its page name.
		return "书架页";
	}

}
