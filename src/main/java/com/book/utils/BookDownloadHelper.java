/*
 * Coordinates putting a book's file on the device, opening it in a reader and deleting it again,
 * all through static methods that share a BookDao, a DownloadController and per-book DownloadQueue
 * rows. A download request first passes the sign-in or count checks in requestDownload or
 * requestDownloadWithSignIn. performDownload then derives the local path and hands off to
 * addDownloadQueue, which picks the entry's state and decides whether the controller starts at
 * once. openBook launches one of three readers by extension and starts the eye-rest timer, whose
 * Timer, receiver and broadcast action live in static fields shared by every caller.
 */
package com.book.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.book.R;
import com.BriraRio.activity.EyesightActivity;
import com.BriraRio.activity.SignInActivity;
import com.BriraRio.activity.UserBindingPhoneActivity;
import com.BriraRio.activity.WebViewActivity;
import com.daldaro.app.AppSettings;
import com.daldaro.app.MainApplication;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.EpubPageInfo;
import com.BriraRio.data.Goods;
import com.BriraRio.data.User;
import com.BriraRio.downloadmanager.DownloadController;
import com.BriraRio.epubreader.EpubReaderActivity;
import com.app.fragment.bookstore.PurchaseHelper;
import com.solvolix.net.XApiReporter;
import com.book.neuapps.nems.widgetmanager.ConfigChecker;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.FileUtils;
import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.bookstore.onlineupdate.BookstoreClient;
import com.BriraRio.purchase.LoginGate;
import com.BriraRio.purchase.LoginGate.LoginCallback;
import com.BriraRio.purchase.BuyHelper.PayCallback;
import com.neusoft.bookengine.engine.BookEngine;
import com.neusoft.bookengine.engine.data.Bookmark;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书下载相关
 * 
 */
public class BookDownloadHelper {

    /**
     * Rebuilt with the same action as eyesightIntent each time startEyesightTimer registers
     * eyesightReceiver, so sending eyesightIntent reaches that receiver.
     */
    private static IntentFilter eyesightFilter;

    /**
     * When true (the default) and performDownload is called with wifi set, a download on a mobile
     * network waits for the user's confirmation; setEyesightEnabled(false) turns that prompt off.
     */
    private static boolean eyesightEnabled = true;

    /**
     * Cancelled and set to null by stopEyesightTimer; startEyesightTimer creates a new one when it
     * finds null, because a cancelled java.util.Timer cannot schedule further tasks.
     */
    public static Timer eyesightTimer = new Timer(); // 护眼动态定时器

    /**
     * Sent by eyesightReceiver when AppUtils.shouldStartEyesight says not to show the rest screen;
     * its action matches eyesightFilter, so the receiver gets it back and waits another full
     * delay.
     */
    private static final Intent eyesightIntent = new Intent("EyeSightBroadcast");

    /**
     * Stored by requestDownloadWithSignIn and told of every entry addDownloadQueue saves. The
     * login callbacks read it when sign-in succeeds, so they pass the current value rather than
     * one captured earlier.
     */
    public static PayCallback pendingListener;

    /**
     * Only affects the mobile-network confirmation in performDownload; it neither starts nor stops
     * the eye-rest timer.
     */
    public static void setEyesightEnabled(boolean enabled) {
        BookDownloadHelper.eyesightEnabled = enabled;
    }

    /**
     * 下载图书
     */
    public static void downloadBook(Book book, BookDao bookDao,
            BookstoreClient bookstoreClient, final Context context,
            DownloadController downloadController, int type, final int userId) {
        // A download starts only when the book has no queue entry or its entry is in state 0
        // (force), or when a type 12 copy was queued and another type is now requested (reload).
        // In every other case the call does nothing. Example: an entry of type 12 in state 2 and a
        // request for type 11 gives reload, so the old copy is removed before the new download.
        DownloadQueue downloadQueue = bookDao.getDownloadQueueByBookId(book.getId());
        boolean force = false;
        boolean reload = false;
        if (downloadQueue != null && downloadQueue.getState() != 0) {
            // 如果已经下载过试读本，再请求下载正本，需要先将试读本删掉重新下载。
            if (downloadQueue.getType() == 12 && type != 12) {
                reload = true;
            }
        } else {
            force = true;
        }

        if (force || reload) {
            if (reload) {
                final Book f_book = book;
                final DownloadController controller = downloadController;
                final BookstoreClient f_btClient = bookstoreClient;
                final Context f_context = context;
                final int f_type = type;
                // The new download is prepared only inside the callback, after the old file or
                // folder is gone. deleteFileAsync runs the callback on the main thread when it
                // deleted something and directly when nothing exists at the path. It never runs it
                // when getFilePathLocal() is null, and then no download starts.
                deleteFileAsync(f_book.getFilePathLocal(), new DoneCallback() {
                    @Override
                    public void onDone() {
                        // Clears the queue entries, files, shelf flag and bookmarks of the type 12
                        // copy before the requested type is queued.
                        deleteBookFiles(f_context, bookDao, controller, f_book, userId, 12);
                        prepareDownload(f_btClient, f_context, f_book, bookDao, controller, f_type);
                    }
                });
            } else {
                prepareDownload(bookstoreClient, context, book, bookDao, downloadController, type);
            }
        }
    }

    /**
     * Reports the request in the background and asks the application to record an order, using
     * series id -1 when there is none. It then downloads with isBook false, so performDownload
     * reads the book back from the DAO instead of using this instance.
     */
    private static void prepareDownload(final BookstoreClient client, final Context context, final Book book, final BookDao bookDao, final DownloadController downloadController, final int type) {
        // Runs on its own thread so the caller does not wait; nothing joins it, so the download
        // below may begin before it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.recordUpdateCount(book.getId(), 0);
            }
        }).start();

        ((MainApplication)context.getApplicationContext()).requestOrder(book.getId(),book.getPublisherId(),book.getSeries() == null ? -1 : book.getSeries().getId());
        // needToast true here puts the book on the shelf and refreshes its operate time before it
        // is saved.
        performDownload(book, bookDao, true, context, downloadController, true, null, type, false);
    }

    /**
     * 请求下载
     */
    public static void requestDownload(Book book, BookDao bookDao,
            final Context context, DownloadController downloadController, boolean needToast, Object adapterOrClient, int type) {
        // umeng 下载事件
        MobclickAgent.onEvent(context, "download", book.getName());
        // 下载事件统计
        AnalyticsUtils.trackEvent(context, "StartDownloadBook", book.getName());
        // Counts the download for the current user first. The user is then sent to sign-in instead
        // when AppUtils reports the trial expired and the count is 5 or more. Because the count is
        // updated before the comparison, this request is already included in it. Otherwise the
        // passed book is used as is (isBook true).
        User user = getCurrentUser(context);

        ConfigPrefs.incrementDownloadFreeBookCount(context, user.getUserId());

        if (AppUtils.isTrialExpired(context, user)
                && ConfigPrefs.getDownloadFreeBookCount(context, user.getUserId()) >= 5) {
            UiHelper.openSignIn(context);
        } else {
            performDownload(book, bookDao, true, context, downloadController, needToast, adapterOrClient, type, true);
        }

    }

    /**
     * 请求下载(带有登录和绑定手机判断)
     */
    public static void requestDownloadWithSignIn(final Book book, final BookDao bookDao, final Context context, final DownloadController downloadController, final boolean needToast, final Object adapterOrClient, final int type, final PayCallback listener) {
        // The listener is stored first, so the login callbacks below, which pass pendingListener,
        // carry it into the retried call. Not signed in opens sign-in. A signed-in user with bind
        // state 0 and 5 or more counted downloads is sent to phone binding. Otherwise the count
        // rises and the download runs. In both redirects, the callback set on LoginGate reruns
        // this whole method, so every check is repeated afterwards.
        pendingListener = listener;
        // umeng 下载事件
        MobclickAgent.onEvent(context, "download", book.getName());
        // 下载事件统计
        AnalyticsUtils.trackEvent(context, "StartDownloadBook", book.getName());

        final User user = getCurrentUser(context);

        if (!AppUtils.isSignedIn(context)) {
            LoginGate.getInstance().setCallback(new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    requestDownloadWithSignIn(book, bookDao, context, downloadController, needToast, adapterOrClient, type, pendingListener);
                }
            });
            Intent intent = new Intent(context, SignInActivity.class);
            intent.putExtra("flag_buy_book", 4105);
            context.startActivity(intent);
        } else if (user.getBindPhoneState() == 0
                && ConfigPrefs.getDownloadFreeBookCount(context, user.getUserId()) >= 5) {
            LoginGate.getInstance().setCallback(new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    requestDownloadWithSignIn(book, bookDao, context, downloadController, needToast, adapterOrClient, type, pendingListener);
                }
            });
            Intent intent = new Intent(context, UserBindingPhoneActivity.class);
            intent.putExtra("flag_buy_book", 4105);
            context.startActivity(intent);
        }else {
            // Unlike requestDownload, the count rises only when the download is allowed, and the
            // check above reads it before this increment.
            ConfigPrefs.incrementDownloadFreeBookCount(context, user.getUserId());

            // isBook false: the book is reloaded from the DAO by id, and nothing happens if it is
            // no longer stored.
            performDownload(book, bookDao, true, context, downloadController, needToast,
                    adapterOrClient, type, false);
        }

    }

    /**
     * Opens a fresh UserDbManager on each call; nothing is cached between calls.
     */
    private static User getCurrentUser(Context context) {
        UserDbManager userDbManager = new UserDbManager(context);
        return userDbManager.getCurrentUser();
    }

    /**
     * Common path for every download request. isBook chooses between the passed book and a fresh
     * DAO copy. needToast true puts the book on the shelf and stamps the operate time. wifi
     * together with eyesightEnabled turns on the mobile-network prompt. Only .ygb, .package and
     * .epub proceed and any other extension shows a file-error toast. A null extension or an empty
     * file path ends the call silently.
     */
    private static void performDownload(Book book, BookDao bookDao,
            boolean wifi, final Context context, DownloadController downloadController,
            boolean needToast, Object adapterOrClient, int type, boolean isBook) {
        // 先判断book对象是否为空
        final Book f_book = isBook ? book : bookDao.getBookById(book.getId());

        if (f_book == null) {
            return;
        }
        if (needToast) {
            f_book.setBooshelfBook(1);
            f_book.setOperatetime(System.currentTimeMillis());
        }
        if (f_book.getExtByType(type) != null) {
            if (!f_book.getExtByType(type).equals(".ygb")
                    && !f_book.getExtByType(type).equals(".package")
                    && !f_book.getExtByType(type).equals(".epub")) {
                ToastUtils.show(context, context.getResources().getString(R.string.str_detail_file_err), Toast.LENGTH_LONG);

            } else {

                // The book is saved here with its shelf flag and time, and again below once the
                // local path is set.
                bookDao.saveBookPreservingShelf(f_book, false);
                String filePath = f_book.getFilePathByType(type);
                if ((filePath != null) && (filePath.length() > 0)) {
                    // Local path = source path minus its last character plus the extension, e.g.
                    // 'books/42/' with '.epub' gives 'books/42.epub'. The same rule appears in
                    // renameDownloadedFile, onDownloadClicked, deleteBookFiles and
                    // resumeQueuedBook, so they all agree on the file name.
                    final String f_filePath = f_book.getFilePathByType(type).substring(0, f_book.getFilePathByType(type).length() - 1) + f_book.getExtByType(type);
                    // Removes any leftover file or folder at that path on a background thread; the
                    // call does not wait, so the steps below run while the deletion may still be
                    // in progress.
                    deletePath(f_filePath);
                    f_book.setFilePathLocal(f_filePath);
                    bookDao.saveBookPreservingShelf(f_book, false);
                    // The confirmation path needs both the eyesightEnabled flag and the wifi
                    // argument; otherwise, or on a non-mobile network, the download is queued
                    // directly.
                    if (eyesightEnabled & wifi) {
                        if (AppUtils.isMobileNetwork(context)) {
                            // Before the dialog, an entry for this book and type is stored in
                            // state 2, reusing the existing row when there is one.
                            DownloadQueue downloadQueue = bookDao.getDownloadQueueByBookId(f_book.getId());
                            if (downloadQueue == null) {
                                downloadQueue = new DownloadQueue();
                            }
                            downloadQueue.setBookid(f_book.getId());
                            downloadQueue.setState(2);
                            downloadQueue.setType(type);
                            bookDao.saveDownloadQueue(downloadQueue);

                            final Book f_book2 = f_book;
                            final BookDao f_bookDao = bookDao;
                            final DownloadController f_downloadController = downloadController;
                            final int f_type = type;
                            final Object f_adapterOrClient = adapterOrClient;
                            final String f_filePath2 = f_filePath;
                            final Context f_context = context;
                            // Posted to the UI thread of the activity UiHelper currently holds,
                            // since Android dialogs must be shown on that thread.
                            Activity activity = UiHelper.getCurrentActivity();
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    UiHelper.showConfirmDialog(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    // 点击确定按钮
                                                    queueAndStartDownload(f_book2,
                                                            f_filePath2,
                                                            f_bookDao,
                                                            f_downloadController,
                                                            f_type);
                                                    // When an adapter was passed, it is refreshed after
                                                    // the queue entry changes so its rows reflect the
                                                    // new state.
                                                    if (f_adapterOrClient instanceof BaseAdapter) {
                                                        ((BaseAdapter) f_adapterOrClient).notifyDataSetChanged();
                                                    }
                                                }
                                            },
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // 点击取消按钮
                                                    DownloadQueue downloadQueue = new DownloadQueue();
                                                    // Cancel saves a fresh DownloadQueue in state 2
                                                    // instead of updating the row loaded above; no task
                                                    // is started.
                                                    downloadQueue.setBookid(f_book2.getId());
                                                    downloadQueue.setState(2);
                                                    downloadQueue.setType(f_type);
                                                    f_bookDao.saveDownloadQueue(downloadQueue);
                                                    if (f_adapterOrClient instanceof BaseAdapter) {
                                                        ((BaseAdapter) f_adapterOrClient).notifyDataSetChanged();
                                                    }

                                                }
                                            },
                                            f_context);
                                }
                            });

                        } else {
                            // Non-mobile network: queued right away, and addDownloadQueue decides
                            // whether the task starts now or waits.
                            queueAndStartDownload(f_book, f_filePath, bookDao,
                                    downloadController, type);
                            if (adapterOrClient instanceof PurchaseHelper) {
                                ((BaseAdapter) adapterOrClient).notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Same handling as the branch above, used when the prompt is off or wifi
                        // is false.
                        queueAndStartDownload(f_book, f_filePath, bookDao,
                                downloadController, type);
                        if (adapterOrClient instanceof PurchaseHelper) {
                            ((BaseAdapter) adapterOrClient).notifyDataSetChanged();
                        }
                    }
                }
            }
        }

    }

    /**
     * Fire-and-forget delete with no callback; a null path is ignored by deleteFileAsync.
     */
    private static void deletePath(String path) {
        deleteFileAsync(path, null);
    }

    /**
     * Called once when deleteFileAsync has finished, on the main thread whenever the deletion ran
     * in the background.
     */
    public static interface DoneCallback {
        public void onDone();
    }

    /**
     * Deletes a file or a whole folder on a new thread and reports back through the main-thread
     * handler. If nothing exists at the path, the callback runs at once on the calling thread. If
     * path is null, neither the delete nor the callback happens, so a caller waiting on onDone
     * never continues.
     */
    public static void deleteFileAsync(final String path,
            final DoneCallback callback) {

        if (path != null) {
            final File file = new File(path);

            if (file.exists()) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 删除路径文件或路径
                        if (file.isDirectory()) {
                            AppUtils.deleteDir(path);
                        } else if (file.isFile()) {
                            AppUtils.deleteFile(path);
                        }

                        // 回调
                        if (callback != null) {
                            UiHelper.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDone();
                                }
                            });
                        }
                    }
                });

                thread.start();
            } else if (callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * Chooses the new entry's state. It is 2 when AppUtils.isStorageFull reports no room for this
     * book and type. It is 4 when some entry is already in state 1 for a different book or a
     * different type. Otherwise it is 1, and true is returned so the caller starts the task.
     * Example: book 7 type 11 in state 1 and a request for book 7 type 12 gives 4. Location is
     * always 1.
     */
    private static boolean addDownloadQueue(Book book, int type, BookDao bookDao) {
        boolean downloadNow = false;
        DownloadQueue downloadQueue = new DownloadQueue();
        downloadQueue.setBookid(book.getId());
        DownloadQueue maybeDownload = bookDao.findDownloadQueueByState(1);
        if (AppUtils.isStorageFull(book, type)) {
            downloadQueue.setState(2);
        } else {
            if ((maybeDownload != null)
                    && ((maybeDownload.getBookid() != book.getId()) || (maybeDownload.getType() != type))) {
                downloadQueue.setState(4);
            } else {
                downloadQueue.setState(1);
                downloadNow = true;
            }
        }
        downloadQueue.setType(type);
        downloadQueue.setLocation(1);
        bookDao.saveDownloadQueue(downloadQueue);
        Logger.debug("Download", "DownloadUtils--addDownloadQueue");
        // The shared listener sees every entry saved here, including entries from downloads
        // requested without any listener.
        if (pendingListener != null) {
            pendingListener.onQueueChanged(downloadQueue);
        }
        return downloadNow;
    }

    /**
     * Type 11 reads getFileUrlForSD and type 12 getFileUrlForProbation. Any other type, or an
     * empty or null URL, falls back to getFilePathByType(type).
     */
    public static String getDownloadUrl(Book book, int type) {
        String url = null;
        if (type == 11) {
            url = book.getFileUrlForSD();
        } else if (type == 12) {
            url = book.getFileUrlForProbation();
        }
        return TextUtils.isEmpty(url) ? book.getFilePathByType(type) : url;
    }

    /**
     * Only starts the controller task when addDownloadQueue chose state 1; in states 2 and 4 the
     * entry is just stored.
     */
    private static void queueAndStartDownload(Book book, String filePath,
            BookDao bookDao, DownloadController downloadController, int type) {

        if (addDownloadQueue(book, type, bookDao)) {
            downloadController.startTask(book.getId(), filePath);
        }

    }

    /**
     * Repeats the path step of performDownload for a known book. It saves the book, derives the
     * local path, deletes what is there, stores the new path and records a state 2 entry, without
     * starting any task. Other extensions get the file-error toast.
     */
    public static void renameDownloadedFile(Context context, Book book,
            BookDao bookDao, int type) {
        if (book.getExtByType(type).equals(".ygb")
                || book.getExtByType(type).equals(".package")
                || book.getExtByType(type).equals(".epub")) {
            bookDao.saveBookPreservingShelf(book, false);
            String fileLocalPath = book.getFilePathByType(type);
            String fileFullPath = fileLocalPath.substring(0, book.getFilePathByType(type).length() - 1) + book.getExtByType(type);
            deletePath(fileFullPath);
            book.setFilePathLocal(fileFullPath);
            bookDao.saveBookPreservingShelf(book, false);
            DownloadQueue downloadQueue = new DownloadQueue();
            downloadQueue.setBookid(book.getId());
            downloadQueue.setState(2);
            downloadQueue.setType(type);
            bookDao.saveDownloadQueue(downloadQueue);
        } else {
            ToastUtils.show(context, context.getResources().getString(R.string.str_detail_file_err), Toast.LENGTH_LONG);
        }

    }

    /**
     * Handles a press on a book's download button and needs an existing queue entry for the book.
     * A full store shows a toast and moves every state 4 entry to state 2. With a network and no
     * active download, the entry goes to state 1 and the controller resumes its task. With another
     * download active, resetQueueEntry puts it at state 4.
     */
    public static void onDownloadClicked(Book book, BookDao bookDao,
            Context context, DownloadController downloadController) {
        if (book != null) {
            Book f_book = bookDao.getBookWithSeries(book.getId());
            DownloadQueue downloadQueue = null;
            // Taken before any state change below.
            boolean haveBookDownload = bookDao.hasActiveDownloadQueue();
            downloadQueue = bookDao.getDownloadQueueByBookId(f_book.getId());
            if (AppUtils.isStorageFull(f_book, downloadQueue.getType())) {
                ToastUtils.show(context, context.getResources().getString(R.string.str_disk_full), Toast.LENGTH_LONG);
                List<DownloadQueue> downloadQueuesWaitting = bookDao.getDownloadQueuesByState(4);
                for (int i = 0; i < downloadQueuesWaitting.size(); i++) {
                    downloadQueue = downloadQueuesWaitting.get(i);
                    downloadQueue.setState(2);
                    bookDao.saveDownloadQueue(downloadQueue);
                }
            } else {
                // 点击下载按钮,首先判断当前是否存在网络连接
                if (AppUtils.isNetworkAvailable(context)) {
                    if (!haveBookDownload) { // 不存在下载任务

                        // 点击的按钮开始下载
                        downloadQueue = bookDao.getDownloadQueueByBookId(f_book.getId());
                        downloadQueue.setState(1);
                        bookDao.saveDownloadQueue(downloadQueue);

                        if (f_book.getExtByType(downloadQueue.getType()).equals(".ygb")
                                || f_book.getExtByType(downloadQueue.getType()).equals(".package")
                                || f_book.getExtByType(downloadQueue.getType()).equals(".epub")) {
                            // Same path rule as performDownload; the controller resumes the task
                            // under that name.
                            String f_filePath = f_book.getFilePathByType(downloadQueue.getType()).substring(0, f_book.getFilePathByType(downloadQueue.getType()).length() - 1) + f_book.getExtByType(downloadQueue.getType());
                            downloadController.resumeTask(f_book.getId(), f_filePath);
                        }
                    } else { // 存在下载任务
                        resetQueueEntry(f_book.getId(), bookDao);
                    }
                } else { // 连接网络状态为断网状态
                    // 提示请检查网络配置
                    UiHelper.showToast(context, R.string.please_check_net);
                }
            }
        }

    }

    /**
     * Deletes the stored row, then saves the same object again with its id set to -1 and its state
     * set to 4. The book must have an entry, since the result is dereferenced.
     */
    private static void resetQueueEntry(int bookId, BookDao bookDao) {
        DownloadQueue downloadQueue = bookDao.getDownloadQueueByBookId(bookId);
        bookDao.deleteDownloadQueue(downloadQueue);
        downloadQueue.setId(-1);
        downloadQueue.setState(4);
        bookDao.saveDownloadQueue(downloadQueue);
    }

    /**
     * 删除书籍文件和状态
     */
    public static void deleteBookFiles(Context context,BookDao bookDao, DownloadController downloadController,
            Book book, int userId, int type) {
        // Removes everything stored for the book. Each queue entry is set to state 2, its task
        // stopped and the entry deleted. For a supported extension of the given type, the task is
        // removed and the local path, the zip from buildZipPath and the zip's unpack folder are
        // deleted. The book is then taken off the shelf and saved with shelf flag -1, no local
        // path and size "0". Bookmarks go only when userId is not -1.
        ArrayList<DownloadQueue> queues = bookDao.getDownloadQueuesByBookId(book.getId());
        if (queues != null && queues.size() > 0) {
            for (DownloadQueue downloadQueue : queues) {
                downloadQueue.setState(2);
                bookDao.saveDownloadQueue(downloadQueue);
                // Each entry's path uses that entry's own type, which can differ from the type
                // argument.
                String filePath = book.getFilePathByType(downloadQueue.getType()).substring(0, book.getFilePathByType(downloadQueue.getType()).length() - 1) + book.getExtByType(downloadQueue.getType());
                Logger.error("filePath", "" + filePath);
                downloadController.stopTask(book.getId(), filePath);
                bookDao.deleteDownloadQueue(downloadQueue);
            }
        }
        if (book.getExtByType(type).equals(".ygb")
                || book.getExtByType(type).equals(".package")
                || book.getExtByType(type).equals(".epub")) {
            String filePath = book.getFilePathByType(type).substring(0, book.getFilePathByType(type).length() - 1) + book.getExtByType(type);
            Logger.error("filePath", "" + filePath);
            downloadController.removeTaskById(book.getId(), filePath);
            // The local, zip and unpack paths are deleted on the calling thread, unlike
            // deletePath.
            deleteFileOrDir(book.getFilePathLocal()); // 删除已下载的路径
            String zipFile = buildZipPath(book, type);
            deleteFileOrDir(zipFile); // 删除压缩文件
            // Unpack folder = zip path without its extension plus '/', e.g. storageDir +
            // 'abc_42.zip' gives storageDir + 'abc_42/'.
            deleteFileOrDir(zipFile.substring(0, zipFile.lastIndexOf(".")) + "/"); // 删除解压目录

            // epub分页信息删除
            if (book.getExtByType(type).equals(".epub")) {
                deleteEpubPageInfo(context, book.getId());
            }
        }
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(book.getId());
        // 给删除书架书籍加状态
        bookDao.removeBooksFromShelf(ids);
        book.setBooshelfBook(-1);
        book.setFilePathLocal(null);
        book.setCurrentSize("0");
        bookDao.saveBookPreservingShelf(book, false);
        if (userId != -1) {
            removeBookmarks(context, book.getId(), userId);
        }
    }

    /**
     * Names the zip after the last segment of the source path plus '_' and the book id. One
     * trailing '/' is stripped first: 'lib/abc/' gives an empty name, then 'lib/abc' gives 'abc',
     * so book 42 yields storageDir + 'abc_42.zip'.
     */
    private static String buildZipPath(Book book, int type) {
        String filePath = book.getFilePathByType(type);
        String zipName = filePath.substring(filePath.lastIndexOf("/") + 1).trim();
        if (zipName.equals("")) {
            filePath = filePath.substring(0, filePath.length() - 1);
            zipName = filePath.substring(filePath.lastIndexOf("/") + 1).trim();
        }
        zipName = zipName + "_" + book.getId();
        return AppSettings.storageDir + zipName + ".zip";
    }

    /**
     * Synchronous counterpart of deleteFileAsync: removes a folder tree or a single file and does
     * nothing when the path does not exist.
     */
    private static void deleteFileOrDir(String path) {
        File file = new File(path);
        if (file.exists()) {
            // 删除路径文件或路径
            if (file.isDirectory()) {
                AppUtils.deleteDir(path);
            } else if (file.isFile()) {
                AppUtils.deleteFile(path);
            }
        }
    }

    /**
     * Loads all of the user's bookmarks and deletes, one at a time, those whose bookId matches.
     */
    private static void removeBookmarks(Context context, int bookId, int userId) {
        ArrayList<Bookmark> bookmarks = BookDao.getBookmarksByUser(context, userId);
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark bookmark = bookmarks.get(i);
            if (bookId == bookmark.bookId) {
                BookDao.deleteBookmark(context, bookmark);
            }
        }
    }

    /**
     * Removes every EpubPageInfo row with this bookId through xUtils DbUtils. A database error is
     * printed and swallowed, so the rest of deleteBookFiles continues.
     */
    private static void deleteEpubPageInfo(Context context, int bookId) {
        try {
            // 删除EpubPageInfo
            com.lidroid.xutils.DbUtils dbUtils = com.lidroid.xutils.DbUtils.create(context);
            dbUtils.deleteAll(dbUtils.findAll(com.lidroid.xutils.db.sqlite.Selector.from(EpubPageInfo.class).where("bookId", "=", Integer.valueOf(bookId))));
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开图书阅读
     */
    public static void openBook(Activity activity, Book book, BookDao bookDao, User user) {
        // Opens a downloaded book when AppUtils.isOpenLocked is false. The reader is chosen by the
        // extension of the book's queue entry type. .ygb goes to BookEngine with key, path, URL,
        // orientation and position extras. .package goes to openWidgetPackage and .epub to
        // openEpubBook. Anything else shows a file error and returns. The book needs a queue
        // entry, since its type is read unconditionally.
        if (!AppUtils.isOpenLocked()) {
            if (book != null) {
                File file = new File(book.getFilePathLocal());
                DownloadQueue downloadQueue = bookDao.getDownloadQueueByBookId(book.getId());
                // When the file is missing, only a toast is shown, but the pending action and the
                // report after this branch still run.
                if (file.exists()) {
                    if (book.getExtByType(downloadQueue.getType()).equals(".ygb")) {
                        book.setOperatetime(System.currentTimeMillis());
                        bookDao.saveBookPreservingShelf(book, false);

                        Intent intent = new Intent(activity, BookEngine.class);
                        intent.putExtra("key", AppUtils.generateBookKey(activity, String.valueOf(book.getId())));
                        intent.putExtra("isDownloadSee", false);
                        intent.putExtra("bookRootPath", book.getFilePathLocal() + "/");
                        intent.putExtra("bookId", book.getId());
                        intent.putExtra("catId", book.getCateId());
                        // The queue entry is read again here, and the URL comes from
                        // getDownloadUrl for that entry's type.
                        intent.putExtra("url", getDownloadUrl(book, bookDao.getDownloadQueueByBookId(book.getId()).getType()));
                        intent.putExtra("exception_path", Environment.getExternalStorageDirectory() + "/crash.log");
                        intent.putExtra("seriesId", book.getSeries() != null ? book.getSeries().getId() : 0);
                        intent.putExtra("shopId", book.getPublisherId());
                        // The reader's probation flag is true only for type 12 entries.
                        intent.putExtra("probation", downloadQueue.getType() == 12);
                        if (Constants2.probationUrl != null) {
                            intent.putExtra("probation_url", Constants2.probationUrl);
                        }
                        Logger.debug(
                                "DoanloadUtils",
                                "打开书籍的本地路径 = "
                                        + book.getFilePathLocal() + "/");
                        // Orientation defaults to 3. It is taken from the Goods row when one
                        // exists, otherwise from the book's own value when that is not empty.
                        // Mapping: 1 vertical, 2 horizontal, 3 both, anything else vertical; e.g.
                        // a book value of '2' with no Goods row gives 'horizontal'.
                        int orientation = 3;
                        Goods goods = bookDao.getGoodsById(book.getId());
                        // 优先使用Goods表中的数据
                        if (goods != null) {
                            orientation = AppUtils.parseOrientation(goods.getOrientation());
                        } else { // 如果没有数据,则使用书籍自身的信息
                            if (!TextUtils.isEmpty(book.getOrientation())) {
                                orientation = Integer.valueOf(book.getOrientation());
                            }
                        }
                        if (orientation == 1) {
                            intent.putExtra("orientation", "vertical"); // 竖屏
                        } else if (orientation == 2) {
                            intent.putExtra("orientation", "horizontal"); // 横屏
                        } else if (orientation == 3) {
                            intent.putExtra("orientation", "both"); // 横竖屏
                        } else {
                            intent.putExtra("orientation", "vertical");
                        }
                        intent.putExtra("userName", user != null ? user.getUser_truename() : null);
                        // Both extras are 1 only when the book's value is exactly 1; any other
                        // value becomes 0.
                        intent.putExtra("is_automatic_page", book.getAutoPage() == 1 ? book.getAutoPage() : 0);
                        intent.putExtra("is_record", book.getSupportRecord() == 1 ? book.getSupportRecord() : 0);
                        // userId stays -1 when there is no user. A user with a null or empty name
                        // gets chapter 0 and page 1 explicitly.
                        int userId = -1;
                        if (user != null) {
                            userId = user.getUserId();
                            // 非游客登录
                            if (user.getName() != null && !"".equals(user.getName())) {
                                // Only the first bookmark returned is used.
                                ArrayList<Bookmark> bookmarks = BookDao.getBookmarksByUserAndBook(activity, userId, book.getId());
                                if (bookmarks == null || bookmarks.isEmpty()) {
                                    startEyesightTimer(activity);
                                } else {
                                    Bookmark bookmark = bookmarks.get(0);
                                    // Any position other than chapter 0, page 1 counts as saved
                                    // progress. The reader starts there, the pending action is
                                    // recorded and the method returns early, so
                                    // UiHelper.setCurrentActivity and the report at the end are
                                    // not reached on this path.
                                    if (bookmark.chapterIndex != 0 || bookmark.pageIndex != 1) {
                                        intent.putExtra("userId", userId);
                                        intent.putExtra("chapterIndex", bookmark.chapterIndex);
                                        intent.putExtra("pageIndex", bookmark.pageIndex);
                                        ((MainApplication) activity.getApplicationContext()).releaseServices();
                                        ((MainApplication) activity.getApplication()).clearPendingSync();
                                        activity.startActivityForResult(intent, 6);
                                        startEyesightTimer(activity);
                                        AppSettings.getInstance().setPendingAction(book.getId());
                                        return;
                                    } else {
                                        startEyesightTimer(activity);
                                    }
                                }
                            } else {
                                startEyesightTimer(activity);
                                intent.putExtra("chapterIndex", 0);
                                intent.putExtra("pageIndex", 1);
                            }
                        }
                        intent.putExtra("userId", userId);
                        ((MainApplication) activity.getApplication()).releaseServices();
                        ((MainApplication) activity.getApplication()).clearPendingSync();
                        // performDownload shows its confirmation dialog on the activity stored
                        // here.
                        UiHelper.setCurrentActivity(activity);
                        activity.startActivityForResult(intent, 6);
                    } else if (book.getExtByType(downloadQueue.getType()).equals(".package")) {
                        book.setOperatetime(System.currentTimeMillis());
                        bookDao.saveBookPreservingShelf(book, false);
                        // The eye-rest timer starts and the reading-start record is written only
                        // when the widget opened. On failure a toast shows and the method returns
                        // before the report.
                        if (openWidgetPackage(activity, book)) {
                            startEyesightTimer(activity);
                            recordReadingStart(book, activity);
                        } else {
                            ToastUtils.show(activity, activity.getResources().getString(R.string.str_file_err), Toast.LENGTH_LONG);
                            return;
                        }
                    } else if (book.getExtByType(downloadQueue.getType()).equals(".epub")) {
                        book.setOperatetime(System.currentTimeMillis());
                        bookDao.saveBookPreservingShelf(book, false);
                        // Handled the same way as the .package branch.
                        if (openEpubBook(activity, book)) {
                            startEyesightTimer(activity);
                            recordReadingStart(book, activity);
                        } else {
                            ToastUtils.show(activity, activity.getResources().getString(R.string.str_file_err), Toast.LENGTH_LONG);
                            return;
                        }
                    } else {
                        ToastUtils.show(activity, activity.getResources().getString(R.string.str_file_err), Toast.LENGTH_LONG);
                        return;
                    }
                } else {
                    ToastUtils.show(activity.getApplicationContext(),
                            activity.getResources().getString(R.string.str_file_not_found),
                            Toast.LENGTH_LONG);
                }
                // Reached after an opened .package or .epub book, a .ygb book started from its
                // beginning, and a missing file.
                AppSettings.getInstance().setPendingAction(book.getId());
                XApiReporter.sendAttempted(user.getShowName(), user.getUserId(), book.getName(), book.getId());
            }
        }
    }

    /**
     * 记录开始阅读
     */
    private static void recordReadingStart(Book book, Context context) {
        // Stores a turn-to-page record joined with Constants2.SEPARATOR. It holds the
        // getBookstoreBook() value, the series id (-1 when none), the book id, chapter 0, page 1
        // and the current time, and is passed to ConfigPrefs.updateTurnToPage with true.
        if (book != null) {
            StringBuilder sbTurnToPage = new StringBuilder();
            sbTurnToPage.append(book.getBookstoreBook());
            sbTurnToPage.append(Constants2.SEPARATOR);
            sbTurnToPage.append(book.getSeries() == null ? -1 : book.getSeries().getId());
            sbTurnToPage.append(Constants2.SEPARATOR);
            sbTurnToPage.append(book.getId());
            sbTurnToPage.append(Constants2.SEPARATOR);
            sbTurnToPage.append(0);
            sbTurnToPage.append(Constants2.SEPARATOR);
            sbTurnToPage.append(1);
            sbTurnToPage.append(Constants2.SEPARATOR);
            sbTurnToPage.append(System.currentTimeMillis());
            ConfigPrefs.updateTurnToPage(context, sbTurnToPage.toString(), true);
        }
    }

    /**
     * 打开书籍
     */
    private static boolean openWidgetPackage(Activity activity, Book book) {
        // Validates a .package book and launches it in WebViewActivity. A df.json in the book
        // folder is optional. When present, it must parse with ver '1' or '2' and type
        // 'jil_widget', otherwise false is returned. A parse failure leaves ver empty, which also
        // returns false. ConfigChecker must then accept the folder, and the audio path from the
        // widget config replaces the df.json one.
        boolean isSucceed = false;
        String ver = "";
        String type = "";
        // The name is joined by plain concatenation, so df.json lies inside the folder only when
        // getFilePathLocal() ends with a separator.
        String dfJsonPath = book.getFilePathLocal() + "df.json";
        File dfFile = new File(dfJsonPath);
        String audioPath = "";
        if (dfFile.exists()) {
            // parse df.json
            try {
                // A missing key throws JSONException, which is caught; values read before the
                // failure are kept.
                JSONObject df = new JSONObject(readFileToString(dfFile));
                ver = df.getString("ver");
                type = df.getString("type");
                audioPath = df.getString("loading_audio");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ver != null && (ver.equals("1") || ver.equals("2"))) {
                if (type != null && type.equals("jil_widget")) {
                    audioPath = book.getFilePathLocal() + audioPath;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        // Runs whether or not df.json existed; a null result means the folder did not validate as
        // a widget.
        WidgetEntity config = new ConfigChecker().validateWidget(book.getFilePathLocal());

        if (config == null) {
            return false;
        } else {
            config.setStrInstalledFolder(book.getFilePathLocal());
            String filePath = FileUtils.appendDirSeparator(book.getFilePathLocal()) + config.getStrContent();
            audioPath = FileUtils.appendDirSeparator(book.getFilePathLocal()) + config.getStrAudio();

            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("index_html", filePath);
            intent.putExtra("ver", ver);
            intent.putExtra("audio", audioPath);
            intent.putExtra("WidgetEntity", config);
            isSucceed = true;
            ((MainApplication) activity.getApplication()).clearPendingSync();
            ((MainApplication) activity.getApplication()).reportReading(book.getId(), 0L, 1L, book.getPublisherId(), book.getSeries() == null ? -1 : book.getSeries().getId());
            activity.startActivityForResult(intent, 6);
        }
        return isSucceed;
    }

    /**
     * Hands EpubReaderActivity the local path plus a small Book copy holding only id, local path
     * and name; it returns true in every case.
     */
    private static boolean openEpubBook(Activity activity, Book book) {
        boolean isSucceed = false;
        Intent intent = new Intent(activity, EpubReaderActivity.class);
        intent.putExtra("filePath", book.getFilePathLocal());
        Book b = new Book();
        b.setId(book.getId());
        b.setFilePathLocal(book.getFilePathLocal());
        b.setName(book.getName());
        intent.putExtra("bookinfo", b);
        isSucceed = true;
        activity.startActivityForResult(intent, 6);
        return isSucceed;
    }

    /**
     * Reads the whole file as text and ends every line, including the last, with '\n'; FileReader
     * uses the platform default charset.
     */
    private static String readFileToString(java.io.File fileName) throws java.lang.Exception {
        StringBuilder fileContents = new StringBuilder();
        BufferedReader buffer = new BufferedReader(new FileReader(fileName));
        String line = null;
        while ((line = buffer.readLine()) != null) {
            fileContents.append(line + "\n");
        }
        buffer.close();
        return fileContents.toString();
    }

    /**
     * 护眼动态停止
     */
    public static void stopEyesightTimer(Context context) {
        // Only acts while a timer exists, so a second call before the next start saves nothing.
        // The saved reading time becomes now minus the recorded start plus the time saved before;
        // e.g. a start 600000 ms ago with 300000 ms saved gives 900000 ms.
        if (eyesightTimer != null) {
            eyesightTimer.cancel();
            eyesightTimer.purge();
            eyesightTimer = null;

            long timeEnd = System.currentTimeMillis();
            long duration = timeEnd - ConfigPrefs.getTimeStart(context) + ConfigPrefs.getSavedTime(context);
            ConfigPrefs.saveTimeWithDate(context, duration);
        }
    }

    /**
     * 护眼动态打开
     */
    public static void startEyesightTimer(final Activity activity) {
        // Does nothing unless the tired-button setting is on. The delay is tired_time minutes from
        // neuchild_config_info, default 30, so 30 × 60 × 1000 = 1,800,000 ms. Registers
        // eyesightReceiver with the activity, records the start time that stopEyesightTimer reads
        // later, and schedules one EyesightActivity launch after the delay.
        if (ConfigPrefs.isTiredButtonOn(activity)) {
            eyesightFilter = new IntentFilter("EyeSightBroadcast");
            activity.registerReceiver(eyesightReceiver, eyesightFilter);
            ConfigPrefs.setTimeStart(activity, System.currentTimeMillis());
            SharedPreferences prefs = activity.getSharedPreferences("neuchild_config_info", Activity.MODE_PRIVATE);
            long delay = prefs.getInt("tired_time", 30) * 60L * 1000L;

            if (eyesightTimer == null) {
                eyesightTimer = new Timer();
            }
            eyesightTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; starting from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK, since that context has no task of its own.
                    Intent intent = new Intent(activity.getApplicationContext(), EyesightActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.getApplicationContext().startActivity(intent);
                }
            }, delay);
        }
    }

    /**
     * 广播接收,护眼
     */

    public static BroadcastReceiver eyesightReceiver = new BroadcastReceiver() {
        // On each EyeSightBroadcast, waits tired_time minutes on the main handler. If the
        // application's network-ready flag is set, it is cleared and nothing else happens.
        // Otherwise EyesightActivity opens when AppUtils.shouldStartEyesight allows, or
        // eyesightIntent is sent again, which returns here and starts another wait. The receiving
        // context is cast to Activity to reach the application.
        @Override
        public void onReceive(final Context context, Intent intent) {
            // 获取设置参数
            SharedPreferences prefs = context.getSharedPreferences("neuchild_config_info", Activity.MODE_PRIVATE);
            long delay = prefs.getInt("tired_time", 30) * 60L * 1000L;

            UiHelper.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (((MainApplication) ((Activity) context).getApplication()).isNetworkReady()) {
                        ((MainApplication) ((Activity) context).getApplication()).setNetworkReady(false);
                    } else {
                        if (AppUtils.shouldStartEyesight(context)) {
                            Intent intent = new Intent(context.getApplicationContext(), EyesightActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.getApplicationContext().startActivity(intent);
                        } else {
                            context.sendBroadcast(eyesightIntent);
                        }
                    }
                }
            }, delay);
        }
    };

    /**
     * 等待下载的书籍启动
     */
    public static boolean resumeQueuedBook(int bookId, DownloadController downloadController, BookDao bookDao) {
        // Takes a book's entry out of downloading. For a supported extension with a non-empty
        // source path, the entry goes to state 2 and the controller pauses its task. If no entry
        // is in state 1 afterwards, the controller starts its next download. Returns true whenever
        // the book and entry exist, even for an unsupported extension. Returns false when either
        // is missing or the source path is empty.
        boolean wasQueued = false;
        DownloadQueue downloadQueue = bookDao.getDownloadQueueByBookId(bookId);
        Book book = bookDao.getBookWithSeries(bookId);
        if (book != null && downloadQueue != null) {
            String extention = book.getExtByType(downloadQueue.getType());
            if (extention.equals(".ygb")
                    || extention.equals(".package")
                    || extention.equals(".epub")) {
                // url为空时，滤过处理
                if (TextUtils.isEmpty(book.getFilePathByType(downloadQueue.getType()))) {
                    // An empty source path returns before any state change or startNextDownload.
                    return false;
                }
                downloadQueue.setState(2);
                bookDao.saveDownloadQueue(downloadQueue);
                String filePath = book.getFilePathByType(downloadQueue.getType()).substring(0, book.getFilePathByType(downloadQueue.getType()).length() - 1) + book.getExtByType(downloadQueue.getType());

                // 文件名以null开头时改用本地路径
                if (filePath.startsWith("nul")) {
                    filePath = book.getFilePathLocal();
                }
                downloadController.pauseTask(book.getId(), filePath);
            }
            // When the entry was set to state 2 above, this book itself no longer counts as the
            // one in state 1.
            if (bookDao.findDownloadQueueByState(1) == null) {
                downloadController.startNextDownload();
            }
            wasQueued = true;
        }
        return wasQueued;
    }
}
