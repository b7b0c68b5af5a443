/*
 * Application entry point that fills the shared settings with the tablet flag, screen size, screen
 * class and display mode, then starts the helper libraries and reads the distribution channel. It
 * also creates the download controller when first asked for it, and it reports usage statistics.
 * Each reporting method looks up the current user in the local database, returns at once unless
 * the user id is positive, and makes its StatisticsUtils call on a new thread. State passes
 * between calls: requestOrder keeps order ids per book for cancelOrder. Each reading report
 * returns a pending id that the next report sends back, until endPendingSync ends it. beginSession
 * and endSession share sessionId and syncStarted.
 */
package com.daldaro.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.daldaro.R;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Book;
import com.BriraRio.data.Goods;
import com.BriraRio.data.User;
import com.BriraRio.downloadmanager.DownloadController;
import com.daldaro.net.http.NetHelper;
import com.BriraRio.net.config.NetworkConfig;
import com.bookstore.onlineupdate.StatisticsUtils;
import com.book.utils.AnalyticsInit;
import com.book.utils.AnalyticsUtils;
import com.book.utils.ChannelUtils;
import com.book.utils.ConfigManager;
import com.book.utils.ConfigPrefs;
import com.book.utils.ImageLoader2;
import com.book.utils.ShareHelper;
import com.book.utils.SignReminderReceiver;
import com.book.utils.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainApplication extends Application {

    // ==================== private final fields ====================
    private final boolean enabled = false;

    // ==================== private boolean fields ====================
    private boolean ready;
    private boolean networkReady;
    private boolean syncing;
    /**
     * Set only by getDownloadManager from the result of connect(), so it stays false until the
     * controller is first requested.
     */
    private boolean downloadReady = false;
    private boolean cachingEnabled = false;
    /**
     * True from the moment beginSession starts a session until endSession resets it; it blocks a
     * second start while the first is still running.
     */
    private boolean syncStarted = false;

    // ==================== private String fields ====================
    private String channel;
    private String token;
    /**
     * Id returned by startSession; endSession sends it and then sets it back to null.
     */
    private String sessionId;
    /**
     * Id returned by each reading report and passed into the next one, which links the reports
     * together; endPendingSync and clearPendingSync set it to null.
     */
    private String pendingSyncId;

    // ==================== private int fields ====================
    private int level;
    private int pendingBookId = -1;
    private int lastGoodsId = -1;
    private int versionCode;
    private int sourceId = -1;

    // ==================== private objects ====================
    private final SparseArray<String> orderIds = new SparseArray<String>();
    private DownloadController downloadManager;

    // ==================== getters and setters ====================

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPendingBookId() {
        return pendingBookId;
    }

    public void setPendingBookId(int id) {
        this.pendingBookId = id;
    }

    public int getLastGoodsId() {
        return lastGoodsId;
    }

    public void setLastGoodsId(int id) {
        this.lastGoodsId = id;
    }

    public boolean isNetworkReady() {
        return networkReady;
    }

    public void setNetworkReady(boolean ready) {
        this.networkReady = ready;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    // ==================== attachBaseContext ====================

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in the extra dex files can load
        // before any startup code uses them.
        MultiDex.install(this);
    }

    // ==================== onCreate ====================

    @Override
    public void onCreate() {
        // Runs before super.onCreate and before the helpers below, so the tablet flag and screen
        // values in AppSettings are already set when those helpers start.
        initConfig();
        super.onCreate();

        ConfigManager.getInstance().init(getApplicationContext());
        UiHelper.init(this);
        NetworkConfig.init(getApplicationContext());
        ImageLoader2.init(getApplicationContext());
        ShareHelper.init(getApplicationContext());
        AnalyticsInit.init(getApplicationContext());
        NetHelper.init();
        // Fills the channel field that every statistics call below sends along.
        initChannel();
        sendBroadcast(new Intent(this, SignReminderReceiver.class)); // 当天20:00的签到提醒
    }

    // ==================== services ====================

    public void initServices() {
    }

    public void releaseServices() {
    }

    // ==================== download manager ====================

    public DownloadController getDownloadManager() {
        // The controller is built and connected only once; connect() is not called again later, so
        // downloadReady keeps the result of that first attempt.
        if (downloadManager == null) {
            downloadManager = new DownloadController(getApplicationContext());
            downloadReady = downloadManager.connect();
        }
        return downloadManager;
    }

    public boolean isTestMode() {
        return false;
    }

    public boolean isDownloadReady() {
        return downloadReady;
    }

    public boolean isCachingEnabled() {
        return cachingEnabled;
    }

    public void setCachingEnabled(boolean enabled) {
        cachingEnabled = enabled;
    }

    public void warmUp() {
    }

    public void syncUserData() {
        UserDbManager db = new UserDbManager(getApplicationContext());
        // userIdOf turns a missing user into -1, and isValidUser then rejects it, so nothing is
        // sent without a logged-in user.
        final int userId = userIdOf(db.getCurrentUser());
        if (!isValidUser(userId)) {
            return;
        }
        // The statistics call runs on its own thread, so the caller's thread is not kept waiting
        // for the network.
        new Thread(new Runnable() {
            public void run() {
                StatisticsUtils.syncUser(userId, AppSettings.getInstance().getVersionName(), channel);
            }
        }).start();
    }

    public void recordPurchase(final int bookId, final float price, final int publisherId, final int seriesId) {
        BookDao bookDao = new BookDao(getApplicationContext());
        Book book = bookDao.getBookById(bookId);
        // Both analytics events carry the book name and fire only when the book is in the local
        // database. They run before the user check, so they are recorded even when nobody is
        // logged in.
        if (book != null && this != null) {
            MobclickAgent.onEvent(this, "buy", book.getName());
            AnalyticsUtils.trackEvent(this, "buy", book.getName());
        }

        UserDbManager db = new UserDbManager(getApplicationContext());
        final int userId = userIdOf(db.getCurrentUser());
        if (!isValidUser(userId)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                int actualPublisherId = publisherId;
                int actualSeriesId = seriesId;
                // A publisher id of -1 means the caller did not supply one, so publisher and
                // series are taken from the goods record for this book. If there is no such
                // record, the report goes out with the values that were passed in.
                if (publisherId == -1) {
                    BookDao dao = new BookDao(getApplicationContext());
                    Goods goods = dao.getGoodsById(bookId);
                    if (goods == null) {
                        StatisticsUtils.reportPurchase(userId, AppSettings.getInstance().getVersionName(), channel, bookId, price, publisherId, seriesId);
                        return;
                    }
                    actualPublisherId = goods.getPublisherId();
                    actualSeriesId = goods.getSeriesIdInt();
                }
                StatisticsUtils.reportPurchase(userId, AppSettings.getInstance().getVersionName(), channel, bookId, price, actualPublisherId, actualSeriesId);
            }
        }).start();
    }

    public void requestOrder(final int bookId, final int publisherId, final int seriesId) {
        UserDbManager db = new UserDbManager(getApplicationContext());
        final int userId = userIdOf(db.getCurrentUser());
        if (!isValidUser(userId)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                String orderId;
                if (publisherId == -1) {
                    BookDao dao = new BookDao(getApplicationContext());
                    Goods goods = dao.getGoodsById(bookId);
                    if (goods == null) {
                        orderId = StatisticsUtils.startOrder(userId, AppSettings.getInstance().getVersionName(), channel, bookId, publisherId, seriesId);
                    } else {
                        orderId = StatisticsUtils.startOrder(userId, AppSettings.getInstance().getVersionName(), channel, bookId, goods.getPublisherId(), goods.getSeriesIdInt());
                    }
                } else {
                    orderId = StatisticsUtils.startOrder(userId, AppSettings.getInstance().getVersionName(), channel, bookId, publisherId, seriesId);
                }
                // Saved under the book id for cancelOrder; a second order for the same book
                // replaces the earlier id.
                orderIds.put(bookId, orderId);
            }
        }).start();
    }

    /**
     * Reads and removes the order id that requestOrder saved for this book. It makes no user check
     * and does not wait for requestOrder's thread to finish.
     */
    public void cancelOrder(final int bookId) {
        new Thread(new Runnable() {
            public void run() {
                String orderId = orderIds.get(bookId);
                StatisticsUtils.cancelOrder(orderId, AppSettings.getInstance().getVersionName());
                orderIds.remove(bookId);
            }
        }).start();
    }

    public void reportReading(final int bookId, final long startTime, final long endTime, final int publisherId, final int seriesId) {
        UserDbManager db = new UserDbManager(getApplicationContext());
        final int userId = userIdOf(db.getCurrentUser());
        if (!isValidUser(userId)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                // Each report gets its own thread, but sendReadingRecord is synchronized, so the
                // reports run one at a time and each one reads the pendingSyncId left by the one
                // before.
                sendReadingRecord(bookId, startTime, endTime, publisherId, seriesId, userId);
            }
        }).start();
    }

    private synchronized void sendReadingRecord(int bookId, long startTime, long endTime, int publisherId, int seriesId, int userId) {
        int actualPublisherId = publisherId;
        int actualSeriesId = seriesId;
        // Same lookup as in recordPurchase: a publisher id of -1 is filled from the goods record
        // if one exists. Both branches keep the returned id for the next report.
        if (publisherId == -1) {
            BookDao dao = new BookDao(getApplicationContext());
            Goods goods = dao.getGoodsById(bookId);
            if (goods == null) {
                pendingSyncId = StatisticsUtils.reportReading(userId, AppSettings.getInstance().getVersionName(), channel, bookId, startTime, endTime, pendingSyncId, publisherId, seriesId);
                return;
            }
            actualPublisherId = goods.getPublisherId();
            actualSeriesId = goods.getSeriesIdInt();
        }
        pendingSyncId = StatisticsUtils.reportReading(userId, AppSettings.getInstance().getVersionName(), channel, bookId, startTime, endTime, pendingSyncId, actualPublisherId, actualSeriesId);
    }

    public void resetPendingSync() {
        UserDbManager db = new UserDbManager(getApplicationContext());
        final int userId = userIdOf(db.getCurrentUser());
        if (!isValidUser(userId)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                new HashSet<String>();
                // Takes the stored set of page records and uploads it. The stored set is emptied
                // only when the server result is exactly "0"; any other result keeps it for a
                // later attempt.
                Set<String> pendingId = ConfigPrefs.getTurnToPageSet(MainApplication.this.getApplicationContext());
                String result = StatisticsUtils.uploadPendingRecords(pendingId, userId, AppSettings.getInstance().getVersionName(), channel);
                if (result.equals("0")) {
                    ConfigPrefs.updateTurnToPage(MainApplication.this.getApplicationContext(), "", false);
                }
            }
        }).start();
    }

    public void sendHeartbeat() {
        UserDbManager db = new UserDbManager(getApplicationContext());
        final int userId = userIdOf(db.getCurrentUser());
        if (!isValidUser(userId)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                StatisticsUtils.sendHeartbeat(userId, AppSettings.getInstance().getVersionName(), channel);
            }
        }).start();
    }

    public void endPendingSync() {
        new Thread(new Runnable() {
            public void run() {
                // Ends the current reading chain with its id, then sets the id to null so the next
                // report starts without one.
                StatisticsUtils.endReading(pendingSyncId, AppSettings.getInstance().getVersionName());
                pendingSyncId = null;
            }
        }).start();
    }

    public synchronized void beginSession() {
        // Returns while a session id exists or a start is still in progress. syncStarted is set
        // before the thread runs, so repeated calls made before the server replies do not start a
        // second session.
        if (sessionId != null || syncStarted) {
            return;
        }
        syncStarted = true;
        new Thread(new Runnable() {
            public void run() {
                UserDbManager db = new UserDbManager(getApplicationContext());
                User user = db.getCurrentUser();
                // With no valid user, sessionId stays null while syncStarted stays true, so later
                // beginSession calls return at once until endSession resets the flag.
                if (user != null && isValidUser(user.getUserId())) {
                    sessionId = StatisticsUtils.startSession(user.getUserId(), AppSettings.getInstance().getVersionName(), channel);
                }
            }
        }).start();
    }

    public synchronized void endSession() {
        // Does nothing while a matching process is in the foreground or visible, or when no
        // session was begun. After syncStarted is reset, beginSession still waits until this
        // thread has set sessionId back to null.
        if (isAppInForeground() || !syncStarted) {
            return;
        }
        syncStarted = false;
        new Thread(new Runnable() {
            public void run() {
                StatisticsUtils.endSession(sessionId, AppSettings.getInstance().getVersionName());
                sessionId = null;
            }
        }).start();
    }

    /**
     * Starts as a listener that does nothing; setActivityStopListener replaces it.
     */
    PreferenceManager.OnActivityStopListener activityStopListener = new PreferenceManager.OnActivityStopListener() {
        public void onActivityStop() {
        }
    };

    public void setActivityStopListener(PreferenceManager.OnActivityStopListener listener) {
        activityStopListener = listener;
    }

    private boolean isAppInForeground() {
        // "activity" is the system service name for the ActivityManager.
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService("activity");
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        // A null process list is treated as not in the foreground, so endSession is allowed to go
        // on.
        if (procs == null) {
            return false;
        }
        // Counts as in the foreground if either this app's package process or one other named
        // process has one of the two importance levels.
        for (ActivityManager.RunningAppProcessInfo proc : procs) {
            // 100 = foreground, 200 = visible
            if ((proc.processName.equals(packageName) || proc.processName.equals("com.neusoft.engine")) &&
                    (proc.importance == 100 || proc.importance == 200)) {
                return true;
            }
        }
        return false;
    }

    private boolean isValidUser(int userId) {
        // Zero and negative ids are rejected, and that includes the -1 that userIdOf returns for a
        // missing user.
        return userId > 0;
    }

    private static int userIdOf(User user) {
        return user == null ? -1 : user.getUserId();
    }

    public void clearPendingSync() {
        // Drops the pending reading id right away on the calling thread, without the server call
        // that endPendingSync makes.
        pendingSyncId = null;
    }

    // ==================== config ====================

    private void initConfig() {
        // The tablet flag comes from a boolean resource and has to be set first, because
        // initScreenMetrics uses it to orient the dimensions and pick the ratio.
        AppSettings.getInstance().setTablet(getResources().getBoolean(R.bool.isTablet));
        initScreenMetrics();
    }

    /**
     * Public and returns the channel it stored, so it can be called again to refresh both the
     * local field and AppSettings.
     */
    public String initChannel() {
        channel = ChannelUtils.getChannel(this);
        AppSettings.getInstance().setChannel(channel);
        return channel;
    }

    private void initScreenMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Stores the dimensions so that a tablet's width is the longer side and a phone's height
        // is the longer side, whatever the current rotation. For example, a phone reporting
        // 1920x1080 in landscape is stored as width 1080 and height 1920.
        if ((AppSettings.getInstance().isTablet() && metrics.widthPixels > metrics.heightPixels)
                || !AppSettings.getInstance().isTablet() && metrics.widthPixels <= metrics.heightPixels) {
            AppSettings.getInstance().setScreenWidth(metrics.widthPixels);
            AppSettings.getInstance().setScreenHeight(metrics.heightPixels);
        } else {
            AppSettings.getInstance().setScreenWidth(metrics.heightPixels);
            AppSettings.getInstance().setScreenHeight(metrics.widthPixels);
        }

        // Diagonal in inches is the pixel diagonal over dots per inch. For example, 2560x1600 at
        // 320 dpi gives sqrt(6553600+2560000)/320 ≈ 9.43.
        double diagonal = Math.sqrt(
                Math.pow(AppSettings.getInstance().getScreenWidth(), 2.0)
                        + Math.pow(AppSettings.getInstance().getScreenHeight(), 2.0))
                / metrics.densityDpi;
        // Rounded to one decimal, so 5.96 becomes 6.0 and already counts as six inches or more.
        double inches = Math.round(diagonal * 10.0) / 10.0;
        // Six inches or more is large only when the stored width is over 1300 pixels; 9.4 inches
        // with width 2560 is large. Anything smaller is always small, for example 1080x1920 at 480
        // dpi, about 4.6 inches.
        if (inches >= 6.0) {
            AppSettings.getInstance().setScreenType(AppSettings.getInstance().getScreenWidth() > 1300
                    ? AppSettings.SCREEN_TYPE_LARGE
                    : AppSettings.SCREEN_TYPE_SMALL);
        } else {
            AppSettings.getInstance().setScreenType(AppSettings.SCREEN_TYPE_SMALL);
        }

        // Applies only when the display reports zero in both dimensions.
        if (AppSettings.getInstance().getScreenWidth() == 0 && AppSettings.getInstance().getScreenHeight() == 0) {
            AppSettings.getInstance().setDisplayMode(AppSettings.getInstance().isTablet()
                    ? AppSettings.DISPLAY_PORTRAIT
                    : AppSettings.DISPLAY_LANDSCAPE);
        }

        // Because of the earlier swap, both branches divide the longer side by the shorter, so the
        // ratio is at least 1 for non-zero sizes.
        double aspectRatio = AppSettings.getInstance().isTablet()
                ? (AppSettings.getInstance().getScreenWidth() * 1.0 / AppSettings.getInstance().getScreenHeight())
                : (AppSettings.getInstance().getScreenHeight() * 1.0 / AppSettings.getInstance().getScreenWidth());
        // The ratio is compared with 4:3 and 16:9: below 4:3 is portrait, and above 16:9 is
        // landscape, for example 1080x2160 gives 2.0.
        if (aspectRatio < 1.3333333333333333) {
            AppSettings.getInstance().setDisplayMode(AppSettings.DISPLAY_PORTRAIT);
        } else if (aspectRatio > 1.7777777777777777) {
            AppSettings.getInstance().setDisplayMode(AppSettings.DISPLAY_LANDSCAPE);
        } else {
            // In between, the mode goes to whichever bound is nearer. For example, 1.6 is 0.27
            // above 4:3 and 0.18 below 16:9, so it is landscape, while 1.4 is 0.07 above 4:3 and
            // is portrait.
            if (aspectRatio - 1.3333333333333333 > 1.7777777777777777 - aspectRatio) {
                AppSettings.getInstance().setDisplayMode(AppSettings.DISPLAY_LANDSCAPE);
            } else {
                AppSettings.getInstance().setDisplayMode(AppSettings.DISPLAY_PORTRAIT);
            }
        }
    }
}
