/*
 * Keeps the persisted download queue rows in step with a bound DownloadServices instance.
 * connect() first moves every row in states 6, 1 and 4 to state 2, then registers a connectivity
 * receiver and binds the service. Once bound, the service's first progress listener saves each
 * percentage to the database and posts it to the DownloadCallback through a Handler. On completion
 * it marks the book's rows as state 5, calls the application's cancelOrder and starts the next
 * state-4 row. getTaskState, resumeTask and removeTaskById call the service without a null check,
 * so they need onServiceConnected to have run first.
 */
package com.BriraRio.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.BriraRio.R;
import com.daldaro.app.MainApplication;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.User;
import com.book.utils.AppUtils;
import com.book.utils.Logger;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadController {
	private final Context context;
	private final BookDao dataManager;
	/**
	 * Read once in the constructor and read again before each candidate row in startNextDownload,
	 * so a change of current user is seen there.
	 */
	private User user;
	/**
	 * Stays null until onServiceConnected; connect() uses null to decide whether to run its setup.
	 */
	private DownloadServices service = null;
	/**
	 * Holds the result of bindService, which later connect() calls return unchanged once the
	 * service is set.
	 */
	private boolean bound = false;
	/**
	 * Starts true, so the first CONNECTIVITY_CHANGE broadcast after registering is ignored; it is
	 * never set back to true.
	 */
	private boolean skipNextEvent = true;
	/**
	 * Sent as msg.obj with each message, so the callback set when a message is posted receives it;
	 * when it is null, CallbackHandler drops the message.
	 */
	private DownloadCallback callback;
	private CallbackHandler handler;
	private UserDbManager userStore;

	/**
	 * 
	 * @param context
	 *            where the controller used
	 */
	public DownloadController(Context context) {
		this.context = context;
		dataManager = new BookDao(this.context);
		handler = new CallbackHandler();
		userStore = new UserDbManager(this.context);
		user = userStore.getCurrentUser();
	}


	// 设置一个下载对应的任务队列的状态
	private void setQueueStates(int book_id, int state) {
		// A null or empty result changes nothing; otherwise every row for the book is saved with
		// the same state.
		ArrayList<DownloadQueue> items = dataManager
				.getDownloadQueuesByBookId(book_id);
		if (items != null && items.size() > 0) {
			for (DownloadQueue item : items) {
				item.setState(state);
				dataManager.saveDownloadQueue(item);
			}
		}
	}

	// 启动下一个下载任务
	public void startNextDownload() {
		// Walks the state-4 rows in the order returned and starts at most one. For example, with
		// rows A (skipped by shouldSkip) and B (enough space), A stays in state 4, B is saved as
		// state 1, and the loop breaks.
		ArrayList<DownloadQueue> states = dataManager.getDownloadQueuesByState(4);
		if (states != null && states.size() > 0) {
			for (int i = 0; i < states.size(); i++) {
				DownloadQueue item = states.get(i);
				Book book = dataManager.getBookWithSeries(item.getBookid());
				user = userStore.getCurrentUser();
				if (AppUtils.shouldSkip(dataManager, book, user))
					continue;
				// When one book lacks disk space, every row in the list is set to state 2,
				// including rows skipped earlier, so none of them start until they are queued
				// again.
				if (AppUtils.hasNoDiskSpace(book, item.getType())) {
					ToastUtils.showToast(UiHelper.getCurrentActivity(), context.getResources().getString(R.string.str_disk_full), Toast.LENGTH_LONG);
					int start = 0;
					while (start < states.size()) {
						DownloadQueue temp = states.get(start);
						temp.setState(2);
						dataManager.saveDownloadQueue(temp);
						start++;
					}
					break;
				} else {
					// The row is saved as state 1 before startTask, even for an extension outside
					// the three below, where no task is started.
					item.setState(1);
					dataManager.saveDownloadQueue(item);
					String type = book.getExtByType(item.getType());
					// getExtByType must not return null here.
					if (type.equals(".ygb") ||
							type.equals(".package") ||
							type.equals(".epub"))
						startTask(book.getId(), book.getFilePathLocal());
					break;
				}

			}
		}
	}

	// 连接到下载服务
	public boolean connect() {
		if (service == null) {
			// Rows the service later loads from these records are created with state 2.
			List<DownloadQueue> dqList = new ArrayList<DownloadQueue>();
			dqList.addAll(dataManager.getDownloadQueuesByState(6));
			dqList.addAll(dataManager.getDownloadQueuesByState(1));
			dqList.addAll(dataManager.getDownloadQueuesByState(4));

			for (DownloadQueue item : dqList) {
				item.setState(2);
				dataManager.saveDownloadQueue(item);
			}

			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			context.registerReceiver(networkReceiver, filter);

			Intent intent = new Intent(context.getApplicationContext(), DownloadServices.class);

			// BIND_AUTO_CREATE creates the service if needed. The returned flag only says the bind
			// was accepted; the instance arrives later in onServiceConnected.
			bound = context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		return bound;
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName arg0) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((DownloadServices.LocalBinder) binder).getService();

			// Takes the service's first listener slot and replaces any listener set there before.
			service.setFirstListener(new DownloadServices.ProgressListener() {

				@Override
				public void onProgress(int book_id, int process, boolean complete) {		// first listener

					// A progress event saves the percent on the book's row and posts MSG_PROGRESS
					// with arg1 as the book id and arg2 as the percent.
					if (!complete) {
						// update DownloadQueue table in db
						DownloadQueue item = dataManager.getDownloadQueueByBookId(Integer.valueOf(book_id).intValue());
						if (item != null) {
							item.setCompletePercent(process);
							dataManager.saveDownloadQueue(item);
						}
						Logger.debug("processRunnable", "process: " + process);
						handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, book_id, process, callback));
					} else {
						// Guards against handling one completion twice: a second event after the
						// rows reach state 5 is ignored, and so is a book that has no row.
						if (!DownloadController.this.isTaskFinished(book_id)) {
							Logger.e("processRunnable", "finish!!!!!: ");
							// The finished rows are marked before startNextDownload looks for
							// state-4 rows.
							setQueueStates(Integer.valueOf(book_id).intValue(), 5);		// 5, finish download
							((MainApplication) DownloadController.this.context).cancelOrder(book_id);
							startNextDownload();
							// notify the callback of the finished download
							handler.sendMessage(handler.obtainMessage(MSG_COMPLETE, book_id, 100, callback));
						}
					}
				}

			});
		}

	};

	public int getTaskState(int bookId, String filePath) {
		return service.getTaskState(bookId, filePath);
	}

	public void startTask(int bookId, String filePath) {
		if (service != null)
			service.handleCommand(bookId, filePath, 4);
	}

	public void pauseTask(int bookId, String filePath) {
		if (service != null)
			service.handleCommand(bookId, filePath, 2);
	}

	public void resumeTask(int bookId, String filePath) {
		service.handleCommand(bookId, filePath, 6);
	}

	public void stopTask(int bookId, String filePath) {
		if (service != null)
			service.handleCommand(bookId, filePath, 8);
	}

	// Remove the download task from the download task list in the queue.
	public void removeTaskById(int bookId, String filePath) {
		service.removeTask(bookId, filePath);
	}

	private boolean isTaskFinished(int bookId) {
		DownloadQueue queue = dataManager.getDownloadQueueByBookId(bookId);
		if (queue == null) {
			return true;
		}
		return 5 == queue.getState();
	}

	/*
	 * network switch broadcast receiver
	 */
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				if (skipNextEvent) {
					skipNextEvent = false;
				} else {
					NetworkInfo networkInfo = intent
							.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

					// A Wi-Fi connection is only logged; nothing is resumed.
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
							&& networkInfo.isConnected()) {
						Logger.debug("DownloadAndReadControler", "wifi is connected: "
								+ networkInfo);
						// 当前WIFI连接在
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
							&& networkInfo.isConnected()) {
						Logger.debug("DownloadAndReadControler", "mobile is connected: "
								+ networkInfo);

						// 当前网络为移动网
						// 下载
						DownloadQueue task = dataManager.findDownloadQueueByState(1);
						if (task != null) {
							// 停止此下载

							List<DownloadQueue> dls = dataManager.getDownloadQueuesByState(4);
							for (DownloadQueue dq : dls) {
								dq.setState(2);
								dataManager.saveDownloadQueue(dq);
							}

							Book b = dataManager.getBookById(task.getBookid());

							String type = b.getExtByType(task.getType());

							if (type.equals(".ygb")
									|| type.equals(".package")
									|| type.equals(".epub")) {
								// With an empty path, the method returns after the state-4 rows
								// have already been set to state 2. The state-1 row is left as it
								// was, and neither the callback nor clearAll runs.
								if (TextUtils.isEmpty(b.getFilePathByType(task.getType()))) {
									ToastUtils.showToast(
											DownloadController.this.context, "暂停失败,文件路径丢失", 500);
									return;
								}

								task.setState(2);
								dataManager.saveDownloadQueue(task);

								// Drops the last character of the stored path and appends the
								// extension, for example "/books/abc/" with ".epub" gives
								// "/books/abc.epub". This matches the key
								// DownloadServices.loadQueues builds for these extensions.
								String path = b.getFilePathByType(task.getType()).substring(0, b.getFilePathByType(task.getType()).length() - 1) + b.getExtByType(task.getType());
								pauseTask(b.getId(), path);
							}

							// Called directly on the receiver's thread, not through the Handler,
							// with -1 in place of a book id.
							if (callback != null)
								callback.onProgress(-1, 0);
							UiHelper.clearAll();
						}
					} else {
						Logger.debug("DownloadAndReadControler", "mobile and wifi is disconnected: "
								+ networkInfo);
					}
				}
			}
		}
	};

	public interface DownloadCallback {
		public void onProgress(int bookid, int complete_percent);

		public void onComplete(int bookid);
		
		public void onFailure(int bookid, int failure_id);
	}

	private final static int MSG_PROGRESS = 5;
	private final static int MSG_COMPLETE = 1;

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	// handler to receive the messages 
	private static class CallbackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Uses the callback carried in the message, not the current field.
			DownloadCallback callback = (DownloadCallback) msg.obj;
			if (callback != null) {
				switch (msg.what) {
				case MSG_PROGRESS:
					callback.onProgress(Integer.valueOf(msg.arg1).intValue(),
							msg.arg2);
					break;
				case MSG_COMPLETE:
					callback.onComplete(Integer.valueOf(msg.arg1).intValue());
					break;
				}
			}
		}
	}

}
