/*
 * Wraps the download actions a lesson list row needs for its book: start, remove and resume, using
 * a BookDao for book and queue records and the application-wide DownloadController. The context
 * must be an Activity whose application is a MainApplication, because getActivity casts it and the
 * constructor reads the controller from that application. startDownload picks a path from the
 * stored queue record: state 5 does nothing; with usable network a state-2 record goes to
 * BookDownloadHelper and anything else starts a fresh com.book.utils.BookDownloader; without
 * network a state-2 record is saved. Row updates are posted to the main thread, and the holder may
 * be null.
 */
package com.BriraRio.xuetang.lesson;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.BriraRio.R;
import com.daldaro.app.MainApplication;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.User;
import com.BriraRio.downloadmanager.DownloadController;
import com.book.utils.AppUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.ConfigPrefs;
import com.book.utils.DownloadCallbackAdapter;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.data.Lesson;
import com.BriraRio.xuetang.adapter.list.holder.DownloadViewHolder;

/**
 * 课文下载帮助类
 */
public class BookDownloader {

	private BookDao database;
	private DownloadController downloadManager;
	private Context context;

	public BookDownloader(Context context) {
		this.context = context;
		this.database = new BookDao(this.context);
		// Both casts fail with ClassCastException if the context is not an Activity or its
		// application is not a MainApplication.
		this.downloadManager = ((MainApplication) getActivity().getApplicationContext()).getDownloadManager();
	}

	/**
	 * Passes dc to setCallback on the controller taken from the application, not on a controller
	 * private to this object.
	 */
	public void addListener(DownloadController.DownloadCallback dc) {
		downloadManager.setCallback(dc);
	}

	/**
	 * Returns true when the book has no queue record, since there is nothing to delete. Returns
	 * false only when deleteBookFiles throws, after showing a failure toast. With no current user
	 * the student id passed on is -1.
	 */
	private boolean deleteBook(Book book) {
		User user = new UserDbManager(getActivity()).getCurrentUser();
		int studentId = user != null ? user.getUserId() : -1;
		DownloadQueue queue = database.getDownloadQueueByBookId(book.getId());
		if (queue == null) {
			return true;
		}
		try {
			BookDownloadHelper.deleteBookFiles(getActivity(), database, downloadManager, book, studentId, queue.getType());
		} catch (Exception e) {
			UiHelper.showToast(getActivity(), getActivity().getResources().getString(R.string.del_fail));
			return false;
		}
		return true;
	}

	/**
	 * Hands the click to BookDownloadHelper, then reads the queue record again so the state check
	 * sees what the helper left. When that state is 4, the row is switched to paused on the main
	 * looper.
	 */
	private void refreshState(final Book book, final DownloadViewHolder holder) {
		BookDownloadHelper.onDownloadClicked(book, database, getActivity(), downloadManager);
		DownloadQueue queue = database.getDownloadQueueByBookId(book.getId());
		if (queue.getState() == 4) {
			if (holder != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						holder.progressView.showPaused();
					}
				});
			}
		}
	}

	/**
	 * A book id of 0 or less cannot be downloaded: a toast is posted to the UI thread and nothing
	 * is stored.
	 */
	public void startDownload(final Lesson lesson, final DownloadViewHolder holder, final boolean isShowLoginDialog) {
		final Book book = lesson.getBook();
		if (book.getId() <= 0) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showToast(getActivity(), "该资料暂不能下载");
				}
			});
			return;
		}
		DownloadQueue queue = database.getDownloadQueueByBookId(book.getId());
		// A record in state 5 skips every branch, so the call does nothing.
		if (queue == null || queue.getState() != 5) {
			// The network is usable when it is available and either the Wi-Fi-only setting is off
			// or Wi-Fi is connected. For example, with Wi-Fi-only on and only mobile data, this is
			// false and the offline branch below runs.
			if (AppUtils.isNetworkAvailable(getActivity()) && (!ConfigPrefs.isWifiButtonOn(getActivity()) || AppUtils.isWifiConnected(getActivity()))) {
				// A state-2 record is the one the offline branch writes, so a later call with
				// network resumes it through refreshState.
				if (queue != null && queue.getState() == 2) {
					refreshState(book, holder);
				} else {
					com.book.utils.BookDownloader mBookDownloader = new com.book.utils.BookDownloader(getActivity(), null,
							new DownloadCallbackAdapter() {
								@Override
								public void onQueueChanged(final DownloadQueue queue) {
									// Queue changes may arrive off the main thread, so row updates
									// are posted to the main looper. The status view is shown for
									// every state, and the paused look only for state 4.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											if (queue.getState() != 1) {
												if (queue.getState() == 4 && holder != null) {
													holder.progressView.showPaused();
												}
											}
											if (holder != null) {
												holder.statusView.setVisibility(View.VISIBLE);
											}
										}
									});
								}
							});
					mBookDownloader.download(book);
					if (holder != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// After the download is queued, if another book holds the active
								// queue record, this row shows paused; otherwise its progress
								// starts at 0.
								DownloadQueue downloading = database.getActiveDownloadQueue();
								if (downloading != null && downloading.getBookid() != book.getId()) {
									holder.progressView.showPaused();
								} else {
									holder.progressView.setProgress(0);
								}
							}
						});
					}
					return;
				}
				return;
			}
			// Offline path: creates a record if none exists, stores the book with its local file
			// path, and marks the record state 2 so that a later call with network picks it up.
			if (queue == null) {
				queue = new DownloadQueue();
			}
			book.setFilePathLocal(AppUtils.getLocalFilePath(book));
			database.saveBookPreservingShelf(book, false);
			queue.setBookid(book.getId());
			queue.setState(2);
			queue.setType(AppUtils.getDownloadType(false));
			database.saveDownloadQueue(queue);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (holder != null) {
						holder.progressView.showActive();
						holder.statusView.setVisibility(View.VISIBLE);
					}
					// The confirm dialog is shown only when the caller asks for it, after the row
					// is updated.
					if (isShowLoginDialog) {
						UiHelper.showConfirmDialog(null, null, getActivity());
					}
				}
			});
		}
	}

	/**
	 * Looks the book up again with its series and returns quietly when it is not stored.
	 */
	public void removeDownload(final Book book, final DownloadViewHolder holder) {
		final Book deleteBook = database.getBookWithSeries(book.getId());
		if (deleteBook == null) {
			return;
		}
		boolean hasDelete = deleteBook(deleteBook);
		if (hasDelete && holder != null) {
			// Resets the row after 200 ms on the main looper. startNextDownload runs only when the
			// delete succeeded, a holder was given and no queue record is still active.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					holder.statusView.setVisibility(View.INVISIBLE);
					holder.progressView.reset();
				}
			}, 200L);
			if (!database.hasActiveDownloadQueue()) {
				downloadManager.startNextDownload();
			}
		}
	}

	/**
	 * Calls resumeQueuedBook and toasts that the file path is lost when it returns false. On
	 * success the row shows active after 200 ms.
	 */
	public void pauseDownload(final Book book, final DownloadViewHolder holder) {
		boolean prepared = BookDownloadHelper.resumeQueuedBook(book.getId(), downloadManager, database);
		if (!prepared) {
			ToastUtils.showToast(getActivity(), "暂停失败,文件路径丢失", 0);
		} else {
			// new Handler() binds to the calling thread's looper, so this must run on a looper
			// thread, and holder must be non-null here.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					holder.progressView.showActive();
				}
			}, 200L);
		}
	}

	private Activity getActivity() {
		return (Activity) context;
	}

}
