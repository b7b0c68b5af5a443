/*
 * Starts book downloads for a screen and decides, for each book, whether to request a new
 * download, recreate an existing one, or first fetch the book again through bookApi. The public
 * entry points lead into startDownload, which checks the book's DownloadQueue row and calls
 * downloadFile. downloadFile stores the book locally, may refetch it on a worker thread, and ends
 * in finishDownload, which hands the book to BookDownloadHelper.requestDownloadWithSignIn.
 * Progress goes through a main-looper Handler: it shows and hides a loading indicator, toasts
 * errors, and passes message 1000 to the PayCallback as onResult(stage, bookId, args).
 */
package com.book.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.book.R;
import com.daldaro.app.AppSettings;
import com.daldaro.app.MainApplication;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookPackage;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.User;
import com.BriraRio.downloadmanager.DownloadController;
import com.BriraRio.purchase.BuyHelper.PayCallback;
import com.bookstore.onlineupdate.BookstoreClient;

import java.util.List;

/**
 * 下载书籍类
 */
public class BookDownloader {
	private User user;
	private Context context;
	private BaseAdapter adapter;
	private BookDao bookDao;
	private DownloadController downloadManager;
	private BookstoreClient bookApi;
	private PayCallback listener;
	/**
	 * Only downloadForced sets this, and nothing resets it, so once it is true every later
	 * startDownload on this instance skips the queue check.
	 */
	private boolean forceDownload;

	/**
	 * context must be an Activity whose application is a MainApplication, or the casts throw
	 * ClassCastException. The current user is read once here and reused later.
	 */
	public BookDownloader(Context context, BaseAdapter adapter,
			PayCallback listener) {
		this.context = context;
		user = new UserDbManager(context).getCurrentUser();
		bookApi = new BookstoreClient(context);
		bookDao = new BookDao(context);
		this.adapter = adapter;
		downloadManager = ((MainApplication) ((Activity) context)
				.getApplication()).getDownloadManager();
		this.listener = listener;
	}

	/**
	 * Each book of the package goes straight to BookDownloadHelper, bypassing startDownload's
	 * queue checks and the listener stages.
	 */
	public void downloadPackage(final BookPackage bookPackage) {
		List<Book> books = bookPackage.getBooks();
		for (int i = 0; i < books.size(); i++) {
			BookDownloadHelper.downloadBook(books.get(i), bookDao, bookApi,
					context, downloadManager,
					AppUtils.getDeviceType(false), user.getUserId());
		}
	}

	/**
	 * 下载书籍无同步
	 * 
	 * @param book
	 */
	public void download(final Book book) {
		startDownload(book, 0, false);
	}

	public void downloadAndSync(final Book book) {
		startDownload(book, 0, true);
	}

	public void downloadForced(final Book book, boolean force) {
		forceDownload = force;
		startDownload(book, 0, false);
		// With an SD card and sync false, finishDownload runs synchronously, so the listener
		// receives stage 1, then stage 0, then this 200.
		handler.sendMessage(handler.obtainMessage(1000, 200,
				book.getId(), null));
	}

	/**
	 * 更新书籍
	 * 
	 * @param book
	 */
	public void downloadAsUpdate(final Book book) {
		startDownload(book, 1, false);
	}

	/**
	 * 以类型12直接下载书籍
	 * 
	 * @param book
	 */
	public void downloadOrOpen(final Book book) {
		// Type 12 with no update and no sync goes straight to finishDownload with type 12,
		// skipping startDownload's queue checks.
		downloadFile(book, 12, false, false);
	}

	private void startDownload(final Book book, final int mode,
			final boolean sync) {

		AppUtils.createDirectory(AppSettings.storageDir);

		boolean forceRequestSign = false;

		DownloadQueue queue = bookDao.getDownloadQueueByBookId(book.getId());

		boolean isUpdate = mode == 1;
		// 更新模式直接下载
		boolean download = isUpdate;

		// 如果当前不在下载队列，或强制下载，直接下载
		if (queue == null || queue.getState() == 0
				|| forceDownload) {
			download = true;
		} else if (queue.getType() == 12) {
			// 已在队列中且类型为12时，删除旧文件后重新请求
			forceRequestSign = true;
		}

		// Example: a queued book (state not 0) of type 12 without forcing sets forceRequestSign,
		// so downloadFile gets isUpdate true and deletes the old files first. A queued book of any
		// other type gets neither a download nor stage 0; only the broadcast and the refresh run.
		if (download || forceRequestSign) {
			// 当前队列直接开始下载
			downloadFile(book, AppUtils
					.getDeviceType(false), forceRequestSign, sync);
			// Stage 0 tells the listener that a download was requested for this book id.
			handler.sendMessage(handler.obtainMessage(1000,
					0, book.getId(), null));
		}
		// 发送刷新VIP书籍状态广播
		if (!download) {
			// This is also sent on the forceRequestSign path, because download stays false there.
			Intent intent = new Intent("refresh_vip_book_state");
			context.sendBroadcast(intent);
		}
		// 刷新UI
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The refresh is posted to the main looper, so the adapter is touched only on the
				// UI thread; a null adapter is allowed.
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * type is passed on to finishDownload. isUpdate deletes existing files first, unless type is
	 * 12. sync refetches the book on a worker thread before finishing.
	 */
	private void downloadFile(final Book book, final int type,
			final boolean isUpdate, final boolean sync) {
		// 如果无SD卡，直接返回提示信息
		if (!AppUtils.isSdCardAvailable()) {
			showStringResource(R.string.no_sdcard);
		} else {
			DownloadQueue queue = bookDao.getDownloadQueueByBookId(book.getId());

			// recordUpdateCount runs in the background and nothing waits for it, so the steps
			// below can run before it finishes.
			if (queue == null || queue.getState() == 0) {
				syncBook(book.getId());
			}

			Book bk = bookDao.getBookById(book.getId());

			// 在数据库中不存在时，初始化该数据
			if (bk == null) {
				// When the database has no row for this id, the passed-in book is stored and used
				// from then on.
				bookDao.saveBook(book);
				bk = book;
			}

			// 处理更新操作
			if (type != 12 && isUpdate) {
				if (bk != null) {
					// 先删除旧文件，在回调中重新请求下载
					final Book target = bk;
					// The local file is deleted asynchronously; the rest of the update runs only
					// in onDone, which calls deleteBookFiles with type 12.
					BookDownloadHelper.deleteFileAsync(
							bk.getFilePathLocal(), new BookDownloadHelper.DoneCallback() {

								@Override
								public void onDone() {
									BookDownloadHelper.deleteBookFiles(context,
											bookDao, downloadManager, target,
											user.getUserId(),
											12);
									if (sync) {
										// fetchBook is called synchronously, so it runs on a new
										// thread, and messages 13 and 14 wrap it with the loading
										// indicator.
										new Thread(new Runnable() {
											@Override
											public void run() {
												if (target != null) {
													handler.sendMessage(handler
															.obtainMessage(13));
													BaseModel bookModel = bookApi
															.fetchBook(
																	new UserDbManager(
																			context)
																			.getCurrentUser()
																			.getUserId(),
																	target.getId());
													handler.sendMessage(handler
															.obtainMessage(14));
													// A status code of "0" rereads the book from the
													// database and finishes it with the device type; any
													// other code is shown as a toast.
													if (bookModel
															.getStatuscode()
															.equals("0")) {
														Book bk = bookDao
																.getBookById(target
																		.getId());
														if (bk != null) {
															finishDownload(bk,
																	AppUtils
																			.getDeviceType(false));
														}
													} else {
														showMessage(bookModel
																.getError());
													}
												}
											}
										}).start();
									} else {
										// Without sync, the caller's book object is finished with
										// the device type, not the stored row.
										finishDownload(book, AppUtils
												.getDeviceType(false));
									}

								}
							});
				}
			} else {
				if (sync) {
					final Book target = bk;
					new Thread(new Runnable() {
						@Override
						public void run() {
							handler.sendMessage(handler.obtainMessage(13));
							BaseModel bookModel = bookApi.fetchBook(
									new UserDbManager(context).getCurrentUser()
											.getUserId(), target.getId());
							handler.sendMessage(handler.obtainMessage(14));
							if (bookModel.getStatuscode().equals("0")) {
								Book bk = bookDao
										.getBookById(target.getId());
								if (bk != null) {
									finishDownload(bk, AppUtils
											.getDeviceType(false));
								}
							} else {
								showMessage(bookModel.getError());
							}
						}
					}).start();
				} else {
					// Here the caller's type is kept, which is how downloadOrOpen's 12 reaches
					// finishDownload.
					finishDownload(book, type);
				}
			}
		}
	}

	/**
	 * 完成请求书籍下载
	 * 
	 * @param book
	 * @param type
	 */
	private void finishDownload(Book book, final int type) {
		Book temp = null;

		// 在数据库中不存在该书籍时，重新保存该书籍信息
		if (new BookDao(context).getBookById(book.getId()) == null) {
			temp = book;
		}

		bookDao.saveBook(temp);

		((MainApplication) context.getApplicationContext()).requestOrder(
				book.getId(), book.getPublisherId(), book.getSeries().getId());

		// 请求下载书籍签名
		BookDownloadHelper
				.requestDownloadWithSignIn(book, bookDao, context,
						downloadManager, true, adapter, type, listener);
		// Stage 1 carries a Bundle with the type under "TYPE", which the listener receives as its
		// data argument.
		Bundle args = new Bundle();
		args.putInt("TYPE", type);
		handler.sendMessage(handler.obtainMessage(1000, 1,
				book.getId(), args));
	}

	/**
	 * 将书籍同步至当前服务器
	 * 
	 * @param bookId
	 */
	private void syncBook(final int bookId) {
		// 在后台线程中请求
		new Thread(new Runnable() {
			@Override
			public void run() {
				bookApi.recordUpdateCount(bookId, 0);
			}
		}).start();
	}

	private void showStringResource(int id) {
		showMessage(context.getString(id));
	}

	/**
	 * 显示提示信息给用户
	 * 
	 * @param text
	 */
	private void showMessage(String text) {
		// This goes through the main-looper handler, so worker threads can also show a toast.
		handler.sendMessage(handler.obtainMessage(23, text));
	}

	/**
	 * Code 13 shows the loading indicator, 14 hides it, and 23 toasts msg.obj as text. Code 1000
	 * passes arg1 as the stage, arg2 as the book id and obj as an optional Bundle; other codes are
	 * ignored.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:
				UiHelper.showDefaultLoading(context);
				break;
			case 14:
				UiHelper.dismissLoading();
				break;
			case 23:
				ToastUtils.showToast(context, (String) msg.obj, Toast.LENGTH_LONG);
				break;
			case 1000:
				if (listener != null) {
					listener.onResult(msg.arg1, msg.arg2,
							(Bundle) msg.obj);
				}
				break;
			}
		}
	};

}
