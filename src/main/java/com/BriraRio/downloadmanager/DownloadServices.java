/*
 * Owns a static map from local file path to BookDownloader, built from every download queue row,
 * and routes commands and progress between those tasks and up to three listeners. loadQueues adds
 * a task for each row whose derived path is not yet in the map. startTask looks a path up and
 * calls createQueue and then enqueueDownloads. handleCommand pauses on code 2, stops on 8, and
 * starts on 4 or 6, reloading rows first when the path is unknown. Task progress arrives through
 * taskListener, is turned into a percent and a completion flag, and goes to the first, second and
 * third listeners in that order.
 */
package com.BriraRio.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.daldaro.app.AppSettings;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadServices extends Service {
	private static final int MSG_PROGRESS = 1;
	private BookDao dataManager;
	private ArrayList<Book> books = null;
	private ArrayList<DownloadQueue> queues = null;
	/**
	 * Static, so it outlives one service instance until onDestroy clears it and sets it to null;
	 * onCreate then builds a new one.
	 */
	private static Map<String, BookDownloader> taskMap = new HashMap<String, BookDownloader>();
	private ProgressListener firstListener;
	private ProgressListener secondListener;
	private ProgressListener thirdListener;
	/**
	 * The task found by the last startTask call, or null when that path had no task.
	 */
	private BookDownloader currentTask;

	@Override
	public void onCreate() {
		super.onCreate();
		if (taskMap == null)
			taskMap = new HashMap<String, BookDownloader>();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the extra is missing, getStringExtra gives null; HashMap.get(null) then finds no task
		// and nothing starts.
		String currentFilePath = "";
		if (intent != null)
			currentFilePath = intent.getStringExtra("download_url");
		// Rows are loaded first so a task exists for the path before startTask looks it up.
		loadQueues();
		startTask(currentFilePath);

		return super.onStartCommand(intent, flags, startId);
	}


	// load the download queues and create a task for each file path not registered yet.
	private void loadQueues() {
		// getTaskState reads this field, so it needs a loadQueues run before it.
		dataManager = new BookDao(this);
		List<DownloadQueue> queues2 = dataManager.getAllDownloadQueues();
		// When there are no rows, books and queues keep their earlier values; both lists are
		// rebuilt in step, so index i in each refers to the same row.
		if (queues2.size() != 0) {
			queues = new ArrayList<DownloadQueue>();
			books = new ArrayList<Book>();
			for (int i = 0; i < queues2.size(); i++) {
				DownloadQueue dq = queues2.get(i);
				Book bk = dataManager.getBookById(dq.getBookid());

				books.add(bk);
				queues.add(dq);

				// create new task according to its file path
				String packPath = bk.getFilePathByType(dq.getType());
				if(!packPath.equals("")){
					// The zip name is the last path segment; a path ending in "/" yields an empty
					// segment, so the trailing character is dropped and the previous segment is
					// used. For example, "/a/b/c/" for book 7 gives "c_7", stored as storageDir +
					// "c_7.zip".
					String zipTemp = packPath.substring(packPath.lastIndexOf("/") + 1).trim();
					if(zipTemp.equals("")){
						zipTemp = packPath.substring(0, packPath.length() - 1);
						zipTemp = zipTemp.substring(zipTemp.lastIndexOf("/") + 1).trim();
					}
					zipTemp += "_" + bk.getId();
					String zipPath = AppSettings.storageDir + zipTemp + ".zip";

					// Convert from package path to a local file path with the book's extension.
					String filePath = null;
					if (bk.getExtByType(dq.getType()).equals(".ygb"))
						filePath = bk.getFilePathByType(dq.getType()).substring(0, bk.getFilePathByType(dq.getType()).length() - 1) + ".ygb";
					else if (bk.getExtByType(dq.getType()).equals(".package"))
						filePath = bk.getFilePathByType(dq.getType()).substring(0, bk.getFilePathByType(dq.getType()).length() - 1) + ".package";
					else if (bk.getExtByType(dq.getType()).equals(".epub"))
						filePath = bk.getFilePathByType(dq.getType()).substring(0, bk.getFilePathByType(dq.getType()).length() - 1) + ".epub";
					else
						filePath = bk.getFilePathByType(dq.getType()).substring(0, bk.getFilePathByType(dq.getType()).length() - 1) + ".package";

					BookDownloader bookTask = taskMap.get(filePath);

					// Existing tasks are kept as they are; a new one takes the row's id, book id
					// and saved state, and reports through taskListener.
					if (bookTask == null) {
						bookTask = new BookDownloader(filePath, zipPath, 1, this, dq.getId(), dq.getBookid(), dq.getState());
						bookTask.setListener(taskListener);
						taskMap.put(filePath, bookTask);
					}
				}
			}
		}
	}

	// start the download task of the given file path.
	public void startTask(String currentFilePath) {
		currentTask = taskMap.get(currentFilePath);

		if (currentTask != null) {
			currentTask.createQueue();
			currentTask.enqueueDownloads();			
		}

	}

	// handle a command, redirect it to the task of the given file path.
	public void handleCommand(int kind, String filePath, int action) {
		if (taskMap != null) {
			BookDownloader bookTask = taskMap.get(filePath);
			// For an unknown path, rows are reloaded so a task may be created, and only codes 4
			// and 6 then start it; codes 2 and 8 do nothing.
			if (bookTask == null) {
				loadQueues();
				if (action == 4) {
					startTask(filePath);
				} else if (action == 6) {
					startTask(filePath);
				}
			} else {
				if (action == 2) {
					bookTask.setStatePaused();
				} else if (action == 4) {
					// Codes 4 and 6 on a known task both run createQueue and enqueueDownloads
					// again.
					startTask(filePath);
				} else if (action == 6) {
					startTask(filePath);
				} else if (action == 8) {
					bookTask.setStateStopped();
				}
			}
		} else {
			loadQueues();
			startTask(filePath);
		}
	}

	// remove the download task by its file path locally in the download service.
	public void removeTask(int taskid, String filePath) {
		if (taskMap != null) {
			BookDownloader bookTask = taskMap.get(filePath);
			if (bookTask != null)
				taskMap.remove(filePath);
		}
	}

	// get the downloading task's state
	public int getTaskState(int taskid, String filePath) {
		if (taskMap != null) {
			BookDownloader bookTask = taskMap.get(filePath);
			if (bookTask == null)
				return 0;
			else {
				DownloadQueue item = dataManager.getDownloadQueueByBookId(taskid);
				if (item != null) {
					return item.getState();
				}
			}
		}

		return 0;
	}

	@Override
	public void onDestroy() {
		taskMap.clear();
		taskMap = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	// callback interface
	public interface ProgressListener {
		void onProgress(int bookId, int process, boolean completed);
	}

	// listener for downloading task
	private BookDownloader.ProgressListener taskListener = new BookDownloader.ProgressListener() {
		@Override
		public void onProgress(int bookId, int totalCount, float completedPercent) {
			boolean completed = false;
			int process = 0;
			if(totalCount == 1){
				completed = true;
				process = 100;
			} else process = (int)completedPercent;

			if (firstListener != null)
				firstListener.onProgress(bookId, process, completed);
			if (secondListener != null)
				secondListener.onProgress(bookId, process, completed);
			if (thirdListener != null)
				thirdListener.onProgress(bookId, process, completed);
		}

	};

	// handler for progress messages, forwarded to the listeners.
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean completed = false;
			int process = 0;
			if (msg.what == MSG_PROGRESS) {
				if(msg.arg1 == 1){
					completed = true;
					process = 100;
				} else process = msg.getData().getInt("comp_progress");

				if (firstListener != null) {
					firstListener.onProgress(msg.arg2, process, completed);
				}
				if (secondListener != null) {
					secondListener.onProgress(msg.arg2, process, completed);
				}
				if (thirdListener != null) {
					thirdListener.onProgress(msg.arg2, process, completed);
				}

			}
		}
	};

	/**
	 * getService hands back this instance itself, so only a caller in the same process can cast
	 * and use it, as DownloadController does.
	 */
	private final LocalBinder binder = new LocalBinder();

	// bind the download task service with a communication channel, including binder.
	public class LocalBinder extends Binder {

		public DownloadServices getService() {
			return DownloadServices.this;
		}

	}

	// set the second progress listener.
	public void setSecondListener(ProgressListener listener) {
		this.secondListener = listener;
	}

	// set the third progress listener.
	public void setThirdListener(ProgressListener listener) {
		this.thirdListener = listener;
	}

	// set the first progress listener, used by class DownloadController.
	public void setFirstListener(ProgressListener listener) {
		this.firstListener = listener;
	}

	// remove the registered task.
	public void unregisterTask(String filePath) {
		if (taskMap != null) {
			taskMap.remove(filePath);
		}
	}

}
