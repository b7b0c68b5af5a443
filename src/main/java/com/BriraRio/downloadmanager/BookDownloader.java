/*
 * Downloads one book archive over HTTP, resuming from the size saved on the book, and writes
 * progress to the book database. Once the last byte arrives it unzips the archive and then deletes
 * it. Callers construct it, set a listener, call createQueue and then call enqueueDownloads.
 * createQueue may start a background size probe that preallocates the file, and enqueueDownloads
 * submits one DownloadRunnable per queue entry to TaskExecutor. The int state, totalLength and
 * progress fields are shared between the caller and the worker thread. The worker rereads state
 * after every chunk, so the public state setters pause or stop it.
 */
package com.BriraRio.downloadmanager;

import android.content.Context;
import android.os.AsyncTask;

import com.daldaro.app.AppSettings;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.Logger;
import com.book.utils.NetworkUtils;
import com.book.utils.TaskExecutor;
import com.neusoft.bookengine.engine.UnZipUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载器
 */
public class BookDownloader {

	private ProgressListener listener;
	private final String LOG_TAG = "Downloader";
	private String title;
	private final BookDao database;
	public List<DownloadQueue> downloadQueues;
	/**
	 * Stays -1 until the size probe or a download response sets it.
	 */
	private long totalLength = -1;
	/**
	 * Starts at 4, the value setStateIdle also assigns.
	 */
	private int state = 4;
	private String filePath; // 文件路径
	private int queueId = -1;
	private int bookId = -1;
	private final Context context;
	private final String sourceUrl;
	private int completePercent = 0;
	private long currentSize = 0; // 当前下载数据大小（下载到本地的数据量）
	/**
	 * Percentage from 0 to 100, written by the worker thread.
	 */
	public float progress; // 当前下载完成百分比
	private long downloadedBytes = 0; // 当前下载数据大小（下载到本地的数据量）

	public int getCompletePercent() {
		return completePercent;
	}

	public void setCompletePercent(int completePercent) {
		this.completePercent = completePercent;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setDownloadedBytes(long cursize) {
		this.downloadedBytes = cursize;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public void setBookId(int id) {
		this.bookId = id;
	}

	/**
	 * 下载器构造函数
	 * 
	 * @param sourceUrl
	 *            下载地址
	 * @param savePath
	 *            保存路径
	 */
	public BookDownloader(String sourceUrl, String savePath, int threadNum,
			Context context, int id, int bookId, int state) {

		this.sourceUrl = sourceUrl;
		this.filePath = savePath;
		this.queueId = id;
		this.bookId = bookId;
		this.state = state;
		this.context = context;
		database = new BookDao(this.context);
	}

	public boolean isFinished() {
		// True only for state 5, the value enqueueDownloads assigns when it submits work.
		return state == 5 ? true : false;
	}

	public boolean isDownloading() {
		// True only for state 1, which the worker sets after a successful extraction.
		return state == 1 ? true : false;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String path) {
		filePath = path;
	}

	/**
	 * 创建下载队列
	 * 
	 * @return
	 */
	public DownloadQueue createQueue() {
		// A book that already has a queue row reuses the stored entry; otherwise a new entry
		// starts at 0 percent with this downloader's ids and state.
		if (!isQueued(bookId)) {
			// Returns at once because the probe runs in the background, so totalLength may still
			// be -1 afterwards.
			probeFileSize();
			downloadQueues = new ArrayList<DownloadQueue>();
			DownloadQueue queue = new DownloadQueue();
			queue.setCompletePercent(0);
			queue.setId(queueId);
			queue.setBookid(bookId);
			queue.setState(state);
			downloadQueues.add(queue);
			return queue;
		} else {
			// Either branch leaves downloadQueues as a list with exactly one entry.
			downloadQueues = new ArrayList<DownloadQueue>();
			DownloadQueue queue = database.getDownloadQueueByBookId(bookId);
			downloadQueues.add(queue);
			return queue;
		}
	}

	/***
	 * 设置进度监听器
	 * 
	 * @param listener
	 */
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * 探测下载文件大小
	 */
	private void probeFileSize() {
		try {
			String serverUrl = NetworkUtils.encodeUrl(sourceUrl);
			URL url = new URL(serverUrl);

			new FileSizeTask().execute(new URL[] { url });
		} catch (Exception e) {
			// Encoding or URL errors are only printed, so the file is not preallocated and
			// totalLength stays unchanged.
			e.printStackTrace();
		}

	}

	/**
	 * 多线程下载
	 */
	public void enqueueDownloads() {
		// Needs createQueue to have filled downloadQueues first, and submits nothing once state is
		// 5.
		if (downloadQueues != null && state != 5) {
			AppUtils.ensureDirectory(AppSettings.storageDir);
			TaskExecutor executor = TaskExecutor.getInstance(context);
			for (int i = 0; i < downloadQueues.size(); i++) {
				// State becomes 5 before submission, so a second call does nothing.
				this.state = 5;
				Book book = database.getBookById(downloadQueues.get(i)
						.getBookid());
				// Each task starts at offset 0 and resumes from the size last saved on the book.
				DownloadRunnable runnable = new DownloadRunnable(0, 0,
						Integer.valueOf(book.getTotalSize()),
						Long.valueOf(book.getCurrentSize()),
						sourceUrl, book.getId());
				executor.execute(runnable);
			}
		}
	}

	/**
	 * Streams one ranged HTTP response into the local file, saving progress along the way and
	 * unzipping once every byte has arrived.
	 */
	private class DownloadRunnable implements Runnable {
		private long downloadedOffset = 0; // 当前线程下载的进度
		private final String url;
		private final int offset;
		private int bookId = -1;

		public DownloadRunnable(int threadId, int offset, int size,
				long downloadOffset, String url, int bookId) {
			this.offset = offset;
			this.downloadedOffset = downloadOffset;
			this.bookId = bookId;
			this.url = url;
		}

		@Override
		public void run() {
			RandomAccessFile outStream = null;
			InputStream is = null;
			HttpURLConnection conn = null;
			float tempProgress = 0f; // 临时变量，为了缓存进度（进度变化未超过0.1，不会更新）
			try {
				// 下载资源
				String serverUrl = NetworkUtils.encodeUrl(url);
				URL downUrl = new URL(serverUrl);
				conn = (HttpURLConnection) downUrl.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty(
						"User-Agent",
						"NetFox");
				// 设置数据下载范围 为接着上次数据流读写
				conn.setRequestProperty("RANGE", "bytes="
						+ (this.downloadedOffset) + "-");

				// Both a full 200 response and a partial 206 response are written starting at
				// offset + downloadedOffset.
				if (conn.getResponseCode() == 200
						|| conn.getResponseCode() == 206) {

					outStream = new RandomAccessFile(filePath, "rwd");
					outStream.seek(offset + this.downloadedOffset);
					// 数据入口
					is = conn.getInputStream();
					// 读取文件size大小
					String rangeHeader = conn.getHeaderField("Content-Range");
					// For a Content-Range of "bytes 2048-9999/10000", the text after "/" gives a
					// total of 10000; without the header, the response length is used.
					if (rangeHeader == null) {
						totalLength = conn.getContentLength(); // 得到资源大小
					} else {
						String[] parts = rangeHeader.split("/");
						totalLength = Integer.valueOf(parts[1]); // 得到资源大小
					}
					byte[] buffer = new byte[1024 * 10];
					int len;
					while ((len = is.read(buffer)) != -1) {
						// 持续写入文件
						outStream.write(buffer, 0, len);
						downloadedOffset += len; // 当前下载数据量 = 原有基础数据量 + 下次下载数据量
						// For 5120 of 10240 bytes, progress is 50.0 and listeners receive progress
						// times 10, here 500.
						progress = ((float) downloadedOffset / totalLength) * 100; // 百分比
						Logger.d("chin",
								("下载完成度 = " + progress + "%" + "  下载状态 = " + state));
						// 当前进度有变化才更新下载界面
						if (state != 1 && state != 8
								&& (progress - tempProgress) > 0.1) {
							// 写入数据库，更新UI
							Book book = database.getBookById(bookId);
							// Saved only when state is neither 1 nor 8 and progress rose by more
							// than 0.1 points since the last save, which limits database writes.
							book.setCurrentSize(String.valueOf(downloadedOffset));
							database.saveBookPreservingShelf(book, false);
							if (listener != null) {
								listener.onProgress(bookId, state, progress
										* 10);
							}
							tempProgress = progress;// 缓存当前进度
						}

						// 如果下载完成进行解压操作
						if (downloadedOffset == totalLength) {
							// On the last byte the archive is unzipped. Only a successful
							// extraction sets state 1, and state 1 leads to deleting the archive
							// and to the completion save below.
							if (extractBook()) {
								state = 1;
							}
							outStream.close(); // 关闭文件流通道
							// 删除压缩包文件
							if (state == 1) {
								deleteFile();
							}
						}
						// 暂停或停止时保存并退出
						if (state == 2 || state == 8) {
							// Pause (2) or stop (8), set from another thread, is noticed after the
							// current chunk; the loop exits and the finally block closes the
							// connection.
							Book book = database.getBookWithSeries(bookId);
							database.saveBookPreservingShelf(book, false);
							break;
						}
						if (state == 1) {
							// Saves the full size, reports state 1 with progress 0, and logs two
							// analytics events carrying the book name.
							Book book = database.getBookWithSeries(bookId);
							book.setCurrentSize(String.valueOf(downloadedOffset));
							database.saveBookPreservingShelf(book, false);
							// 通知更新
							if (listener != null) {
								listener.onProgress(bookId, state, 0);
							}
							MobclickAgent
									.onEvent(context, "download_complete", book.getName());
							AnalyticsUtils.uploadEvent(context, "图书下载完成次数", String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), bookId));
						}
					}// end while
				} else {
					// Any other status code restores the last saved size and reports state 2.
					resetProgress();
					Logger.e(LOG_TAG, "打印code：" + conn.getResponseCode());
				}// end if
			} catch (Exception e) {
				e.printStackTrace();
				// An exception sets state 6 and reports the last progress.
				setStateError();
				if (listener != null) {
					listener.onProgress(bookId, state, progress * 10);
				}
			}// end try
			finally {
				try {
					if (is != null) {
						is.close();
						// In state 1 the file stream was already closed in the completion branch.
						if (state != 1) {
							outStream.close(); // 刷新缓存到文件
						}
					}
					conn.disconnect();
				} catch (Exception e2) {
					e2.printStackTrace();
					resetProgress();
				}// end try
			}// end finally
		}// end run()
	}

	/**
	 * 解压下载的文件
	 * 
	 * @return
	 */
	private boolean extractBook() {
		boolean isSuccess = false;
		File zipFile = new File(filePath); // 压缩包文件
		// For "/books/12.zip" the folder is "/books/12/", so filePath must contain a ".".
		String bookPath = filePath;
		// 得到此文件所在的文件夹
		String basePath = bookPath.substring(0, bookPath.lastIndexOf(".")) + "/";
		// 在此文件夹中创建以文件名命名的文件夹 作为解压的文件的存储路径
		AppUtils.createDirectory(basePath);
		// 确保基本的缓存存在
		AppUtils.ensureDirectory(basePath);
		if (zipFile.exists()) {
			try {
				// A result of 0 from upZipFile is treated as success; any other value returns
				// false without touching the database.
				if (UnZipUtils.upZipFile(zipFile, basePath) == 0) {
					Logger.i("sun", "Unzip sccessfull " + basePath);
				} else {
					return isSuccess;
				}
				File localBookPath = new File(basePath);
				AppUtils.recordBookPath(basePath, context, bookId);
				// 回写存储大小：解压后资源占用大小
				long size = AppUtils.getFolderSize(localBookPath);
				Book book = database.getBookWithSeries(bookId);
				book.setFilePathLocal(basePath);
				Logger.i("chin", "书籍存储路径：" + basePath);
				book.setDecompressingFilesSize(String.valueOf(size));
				database.saveBookPreservingShelf(book, false);
				isSuccess = true; // 解压缩成功
			} catch (Exception e) {
				// A failure after unzipping leaves isSuccess false, so the caller keeps the
				// archive and does not set state 1.
				e.printStackTrace();

			}
		}

		return isSuccess;
	}

	/**
	 * 删除文件方法
	 */
	private boolean deleteFile() {
		// Reports true whenever the file existed, without checking the result of delete.
		boolean isDeleted = false;
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
			isDeleted = true;
		}
		return isDeleted;

	}

	/**
	 * 当网络连接异常时，重置下载进度和大小
	 */
	private void resetProgress() {
		if (progress != 0) {
			progress = 0.0f;

		}
		// Restores the size saved on the book from the currentSize field rather than from this
		// attempt, then reports state 2 with progress 0.
		Book book = database.getBookById(bookId);
		book.setCurrentSize(String.valueOf(currentSize));
		database.saveBookPreservingShelf(book, false);

		if (listener != null) {
			listener.onProgress(bookId, 2,
					progress * 10);
		}
	}

	/**
	 * AsyncTask that probes the server for the content length and
	 * preallocates the local file.
	 */
	class FileSizeTask extends AsyncTask<URL, Integer, Integer> {

		@Override
		protected Integer doInBackground(URL... params) {
			// Always returns null; the task works only through its side effects on totalLength and
			// on the file length.
			return probeContentLength(params);
		}

		/**
		 * 探测资源大小, 并设置 totalLength 大小
		 */
		protected Integer probeContentLength(URL... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) params[0]
						.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				// 创建连接,获取资源信息
				if (conn.getResponseCode() == 200) {
					totalLength = conn.getContentLength();
					// -1 means the server sent no length, and in that case the file is not created
					// or resized.
					if (totalLength != -1) {
						File file = new File(filePath);
						if (!file.exists())
							file.createNewFile();
						RandomAccessFile raf = new RandomAccessFile(file,
								"rwd");
						// Preallocates the whole file so that ranged writes can seek to any offset
						// in it.
						raf.setLength(totalLength);
						raf.close();
					}
					conn.disconnect();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	public interface ProgressListener {
		/**
		 * 进度回调函数
		 * 
		 * @param bookId
		 *            书籍ID
		 * @param downState
		 *            当前下载状态
		 * @param progress
		 *            下载进度
		 */
		public void onProgress(int bookId, int downState, float progress);
	}

	/**
	 * 判断是否进入任务队列中
	 * 
	 * @return
	 */
	private boolean isQueued(int bookId) {
		// Scans every stored queue entry and returns true if any entry has this book id.
		List<DownloadQueue> queues = database.getAllDownloadQueues();
		boolean isQueued = false;
		DownloadQueue tempQueue = null;
		for (int i = 0; i < queues.size(); i++) {
			tempQueue = queues.get(i);
			if (tempQueue.getBookid() == bookId) {
				isQueued = true;
			}
		}
		return isQueued;
	}

	public String getTitle() {
		return title;
	}

	public String getSavePath() {
		return filePath;
	}

	public int getCompletePercentValue() {
		return completePercent;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public int getBookId() {
		return bookId;
	}

	/**
	 * 保留一位小数
	 * 
	 * @param f
	 * @return
	 */
	private float roundToOneDecimal(float f) {
		// The pattern "0.0" keeps one decimal, so 12.36 is formatted as "12.4" and parsed back to
		// 12.4.
		DecimalFormat df = new DecimalFormat();
		String style = "0.0";// 定义要显示的数字的格式
		df.applyPattern(style);// 将格式应用于格式化器
		return Float.parseFloat(df.format(f));
	}

	/**
	 * These setters steer a running worker, which rereads state after each chunk, so 2 or 8 halts
	 * it at the next read.
	 */
	public void setStateError() {
		this.state = 6;
	}

	public void setStatePaused() {
		this.state = 2;

	}

	public void setStateIdle() {
		this.state = 4;

	}

	public void setStateStopped() {
		this.state = 8;
	}

}
