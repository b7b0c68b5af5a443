package com.book.utils;

import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.User;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.BriraRio.R;
import com.daldaro.app.AppSettings;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class AppUtils {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private static final int TYPE_HD = 10;
    private static final int TYPE_SD = 11;
    private static final int TYPE_PROBATION = 12;

    private static long lastOpenTime;

    public interface OnLayoutReadyListener {
        void onLayoutReady();
    }

    // ==================== screen ====================

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp, Context context) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)) + 0.5f);
    }

    public static int dipToPx(float dp, Context context) { return dpToPx(dp, context); }

    public static int dip2px(float dp, Context context) { return dpToPx(dp, context); }

    public static int dp2px(float dp, Context context) { return dpToPx(dp, context); }

    public static int getScreenWidth() {
        int w = AppSettings.getInstance().getScreenWidth();
        return w > 0 ? w : metrics(null).widthPixels;
    }

    public static int getScreenHeight() {
        int h = AppSettings.getInstance().getScreenHeight();
        return h > 0 ? h : metrics(null).heightPixels;
    }

    public static int getShortSide() { return Math.min(getScreenWidth(), getScreenHeight()); }

    public static int getLongSide() { return Math.max(getScreenWidth(), getScreenHeight()); }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = metrics(context);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Book cover cell {width, height}: screen width split into columns, 3:4 covers. */
    public static int[] getCoverSize(Context context) {
        int columns = isTablet(context) ? 5 : 3;
        int space = dpToPx(10, context);
        int width = (getScreenSize(context)[0] - space * (columns + 1)) / columns;
        return new int[]{width, width * 4 / 3};
    }

    public static int[] getCellSize(Context context) { return getCoverSize(context); }

    public static int[] getGridCoverSize(Context context) { return getCoverSize(context); }

    public static boolean isTablet(Context context) {
        return context != null ? context.getResources().getBoolean(R.bool.isTablet) : isTablet();
    }

    public static boolean isTablet() { return AppSettings.getInstance().isTablet(); }

    public static boolean isPad(Context context) { return isTablet(context); }

    public static boolean isPad() { return isTablet(); }

    public static boolean isLargeScreen(Context context) { return isTablet(context); }

    public static boolean isLargeScreen() { return isTablet(); }

    public static boolean isTabletDevice(Context context) { return isTablet(context); }

    public static boolean isTabletLayout(Context context) { return isTablet(context); }

    public static boolean isTabletMode(Context context) { return isTablet(context); }

    public static boolean isWideScreen() { return isTablet(); }

    public static boolean isPhone(Context context) { return !isTablet(context); }

    public static boolean isGrayTheme(Context context) { return isTablet(context); }

    public static boolean isEmbeddedMode(Context context) { return isTablet(context); }

    public static boolean isCompactScreen(Context context) {
        return AppSettings.getInstance().getScreenType() == AppSettings.SCREEN_TYPE_SMALL;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // ==================== window ====================

    public static void setupWindow(Activity activity) {
        activity.setRequestedOrientation(isTablet(activity) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void initWindow(Activity activity) { setupWindow(activity); }

    public static void initScreen(Activity activity) { setupWindow(activity); }

    public static void applyStatusBarStyle(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean hasStatusBar(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static void releaseBackground(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view != null) view.setBackgroundDrawable(null);
    }

    public static void releaseImage(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(null);
    }

    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) hideKeyboard(focus);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(Context context) { hideKeyboard(context); }

    public static void hideSoftInput(View view) { hideKeyboard(view); }

    public static void hideSoftKeyboard(Context context) { hideKeyboard(context); }

    public static void dismissKeyboard(Context context) { hideKeyboard(context); }

    // ==================== views ====================

    public static void setOnLayoutReadyListener(final View view, final OnLayoutReadyListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                listener.onLayoutReady();
            }
        });
    }

    public static void waitForLayout(View view, OnLayoutReadyListener listener) { setOnLayoutReadyListener(view, listener); }

    public static void runWhenLaidOut(View view, OnLayoutReadyListener listener) { setOnLayoutReadyListener(view, listener); }

    public static void addOnLayoutReadyListener(View view, OnLayoutReadyListener listener) { setOnLayoutReadyListener(view, listener); }

    public static void scrollToTop(AbsListView listView, int duration) {
        listView.smoothScrollToPositionFromTop(0, 0, duration);
    }

    public static void smoothScrollToTop(AbsListView listView, int duration) { scrollToTop(listView, duration); }

    public static void animateIn(View view, int duration) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static void animateCover(View view) {
        ScaleAnimation animation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    public static void showHintDialog(Context context, int titleRes, int messageRes, int iconRes) {
        new AlertDialog.Builder(context).setIcon(iconRes).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    // ==================== click feedback ====================

    public static void playClickSound(Context context) {
        if (context == null) return;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) am.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    public static void recordClick(Context context) { playClickSound(context); }

    public static void onUserClick(Context context) { playClickSound(context); }

    public static void performClickFeedback(Context context) { playClickSound(context); }

    public static void clickFeedback(Context context) { playClickSound(context); }

    public static void notifyClick(Context context) { playClickSound(context); }

    public static void onUserAction(Context context) { playClickSound(context); }

    public static void onClickEvent(Context context) { playClickSound(context); }

    public static void preventDoubleClick(Context context) { playClickSound(context); }

    public static void trackClick(Context context) { playClickSound(context); }

    public static void onClickFeedback(Context context) { playClickSound(context); }

    public static void recordUserClick(Context context) { playClickSound(context); }

    public static void onViewClicked(Context context) { playClickSound(context); }

    public static void onViewClick(Context context) { playClickSound(context); }

    public static void handleItemClick(Context context) { playClickSound(context); }

    public static void onBannerClick(Context context) { playClickSound(context); }

    public static void recordShareClick(Context context) { playClickSound(context); }

    public static void prepareDownload(Context context) { playClickSound(context); }

    public static void beforeOpenPhoto(Context context) { playClickSound(context); }

    public static void ensureAttachPermission(Context context) { playClickSound(context); }

    public static void handleExit(Context context) { playClickSound(context); }

    public static void checkLogin(Context context) { playClickSound(context); }

    /** True while a book is being opened (guards against a second tap within a second). */
    public static synchronized boolean isOpenLocked() {
        long now = System.currentTimeMillis();
        boolean locked = now - lastOpenTime < 1000;
        if (!locked) lastOpenTime = now;
        return locked;
    }

    // ==================== network ====================

    private static NetworkInfo activeNetwork(Context context) {
        Context c = context != null ? context : UiHelper.getAppContext();
        if (c == null) return null;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() { return isNetworkAvailable(null); }

    public static boolean isNetworkConnected(Context context) { return isNetworkAvailable(context); }

    public static boolean isOnline(Context context) { return isNetworkAvailable(context); }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) { return isWifiConnected(context); }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // ==================== device ====================

    public static String getDeviceId(Context context) {
        Context c = context != null ? context : UiHelper.getAppContext();
        String id = c == null ? null : Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getImei(Context context) { return getDeviceId(context); }

    public static String getOsl(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static String getOsLanguage(Context context) { return getOsl(context); }

    public static String getTimeZone() { return TimeZone.getDefault().getID(); }

    public static String getTimeZoneId() { return getTimeZone(); }

    public static boolean isTeacherApp(Context context) {
        return context.getPackageName().toLowerCase(Locale.US).contains("teacher");
    }

    public static boolean isTeacherMode(Context context) { return isTeacherApp(context); }

    public static boolean isQqInstalled(Context context) { return isInstalled(context, "com.tencent.mobileqq"); }

    public static boolean isWechatInstalled(Context context) { return isInstalled(context, "com.tencent.mm"); }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void markShared(Context context) {
        prefs(context).edit().putBoolean("shared", true).apply();
    }

    public static boolean isSharedFlagSet(Context context) { return prefs(context).getBoolean("shared", false); }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_utils", Context.MODE_PRIVATE);
    }

    /** Start the eyesight page only while none of the app's screens is in front. */
    public static boolean shouldStartEyesight(Context context) { return UiHelper.getCurrentActivity() == null; }

    // ==================== storage ====================

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSDCardExist() { return isSdCardAvailable(); }

    public static boolean isSdcardMounted() { return isSdCardAvailable(); }

    public static boolean isSdCardMounted() { return isSdCardAvailable(); }

    public static boolean hasSdCard() { return isSdCardAvailable(); }

    public static boolean hasSdcard() { return isSdCardAvailable(); }

    /** Download type: 12 probation, else 10 (full) on tablets and 11 (SD) on phones. */
    public static int getDownloadType(boolean probation) {
        return probation ? TYPE_PROBATION : isTablet() ? TYPE_HD : TYPE_SD;
    }

    public static int getDeviceType(boolean probation) { return getDownloadType(probation); }

    public static int getDownloadPath(boolean probation) { return getDownloadType(probation); }

    public static int getFileType(boolean probation) { return getDownloadType(probation); }

    public static int getFilePathType(boolean probation) { return getDownloadType(probation); }

    public static int getFileSizeUnit(boolean probation) { return getDownloadType(probation); }

    public static int getNetworkType(boolean probation) { return getDownloadType(probation); }

    public static boolean isStorageFull(Book book, int type) {
        String size = type == TYPE_SD ? book.getFileSizeSd() : type == TYPE_PROBATION ? book.getFileSizeProbation() : book.getTotalSize();
        File dir = Environment.getExternalStorageDirectory();
        return dir.getUsableSpace() < (long) toDouble(size);
    }

    public static boolean isDiskFull(Book book, int type) { return isStorageFull(book, type); }

    public static boolean hasNoDiskSpace(Book book, int type) { return isStorageFull(book, type); }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    public static boolean ensureDirectory(String path) { return createDirectory(path); }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static void deleteDir(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) deleteDir(child.getPath());
                else child.delete();
            }
        }
        dir.delete();
    }

    public static long getFolderSize(File file) {
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getFolderSize(child);
        }
        return size;
    }

    /** Stores the unpacked path as the book's local path. */
    public static void recordBookPath(String basePath, Context context, int bookId) {
        BookDao dao = new BookDao(context);
        Book book = dao.getBookWithSeries(bookId);
        if (book != null) {
            book.setFilePathLocal(basePath);
            dao.saveBookPreservingShelf(book, false);
        }
    }

    public static String getLocalFilePath(Book book) {
        return AppSettings.storageDir + book.getId();
    }

    public static String generateBookKey(Context context, String bookId) {
        return md5(getDeviceId(context) + bookId);
    }

    public static float toDisplayFloat(float bytes) {
        return Math.round(bytes / 1024f / 1024f * 100f) / 100f;
    }

    public static float convertToMb(float bytes) { return toDisplayFloat(bytes); }

    public static String formatSize(float bytes) { return String.valueOf(toDisplayFloat(bytes)); }

    // ==================== user ====================

    /** Guest (temporary) user: not signed in with an account. */
    public static boolean isGuest(Context context, User user) { return user == null || user.isTemp(); }

    public static boolean isGuestUser(Context context, User user) { return isGuest(context, user); }

    public static boolean isLoginRequired(Context context, User user) { return isGuest(context, user); }

    public static boolean needLogin(Context context, User user) { return isGuest(context, user); }

    public static boolean needsSignIn(Context context, User user) { return isGuest(context, user); }

    public static boolean needsLogin(Context context, User user) { return isGuest(context, user); }

    public static boolean isTrialExpired(Context context, User user) { return isGuest(context, user); }

    /** A real (not guest) account is the current user. */
    public static boolean isLoggedIn(Context context) { return context != null ? !isGuest(context, new com.BriraRio.dao.UserDbManager(context).getCurrentUser()) : AppSettings.getInstance().isLoggedIn(); }

    public static boolean isSignedIn(Context context) { return !isGuest(context, new com.BriraRio.dao.UserDbManager(context).getCurrentUser()); }

    public static boolean shouldSyncUserInfo(User user) { return !isGuest(null, user); }

    /** Third-party (JD) account: password is kept as md5pw. */
    public static boolean isThirdPartyUser(User user) { return user != null && !TextUtils.isEmpty(user.getJdPin()); }

    public static boolean isMd5Stored(User user) { return isThirdPartyUser(user); }

    public static boolean hasMd5Password(User user) { return isThirdPartyUser(user); }

    public static boolean needsPassword(User user) { return isThirdPartyUser(user); }

    public static String getDisplayName(User user) { return user.getShowName(); }

    /** VIP book whose access has lapsed for this user. */
    public static boolean isExpired(BookDao dao, Book book, User user) {
        return book != null && book.isVipBook() && !book.isFree()
                && (user == null || !user.isVip());
    }

    public static boolean shouldSkip(BookDao dao, Book book, User user) {
        return book == null || isExpired(dao, book, user);
    }

    public static boolean isValidPin(String pin) { return !isBlank(pin); }

    public static boolean isValidPhone(String phone) { return Validator.isValidPhone(phone); }

    public static boolean isValidKeyword(String keyword) { return !isBlank(keyword); }

    public static String md5(String text) {
        if (text == null) return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return text;
        }
    }

    public static String encryptPassword(String password) { return md5(password); }

    // ==================== strings / numbers ====================

    public static boolean isEmpty(String s) { return s == null || s.length() == 0; }

    public static boolean isEmpty(Collection<?> c) { return c == null || c.isEmpty(); }

    public static boolean isEmpty(Map<?, ?> m) { return m == null || m.isEmpty(); }

    public static boolean isEmptyString(String s) { return isEmpty(s); }

    public static boolean isNullOrEmpty(String s) { return isEmpty(s); }

    public static boolean isBlank(String s) { return s == null || s.trim().length() == 0 || "null".equals(s); }

    public static boolean isBlankString(String s) { return isBlank(s); }

    public static boolean isBlankName(String s) { return isBlank(s); }

    public static boolean isEmptyPrice(String s) { return isBlank(s); }

    public static boolean isInvalidPrice(String s) { return isBlank(s); }

    public static boolean matches(String regex, String s) { return s != null && Pattern.matches(regex, s); }

    public static int toInt(String s) { return parse(s, 0); }

    public static int parseInt(String s) { return parse(s, 0); }

    public static int stringToIntOrZero(String s) { return parse(s, 0); }

    public static int stringToInt(String s) { return parse(s, -1); }

    public static int parseLevel(String s) { return parse(s, 0); }

    public static int parseCollection(String s) { return parse(s, 0); }

    public static int toGoodsId(String s) { return parse(s, 0); }

    public static int parseUserId(String s) { return parse(s, -1); }

    public static int parseId(String s) { return parse(s, -1); }

    public static int parseTeacherId(String s) { return parse(s, -1); }

    public static int parseOrientation(int orientation) { return orientation; }

    private static int parse(String s, int fallback) {
        if (s == null) return fallback;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static double toDouble(String s) {
        if (s == null) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float toStars(String score) { return (float) toDouble(score); }

    public static float parseRating(String score) { return toStars(score); }

    public static String formatPrice(String price) {
        if (isBlank(price)) return null;
        try {
            return formatPrice(Float.parseFloat(price.trim()));
        } catch (NumberFormatException e) {
            return price;
        }
    }

    public static String formatPrice(float price) { return String.format(Locale.US, "%.2f", price); }

    public static String normalizePrice(String price) {
        String p = formatPrice(price);
        return p == null ? "" : p;
    }

    public static String formatPriceLabel(String price) { return "￥" + normalizePrice(price); }

    public static String formatAmount(float amount) { return new DecimalFormat("0.##").format(amount); }

    public static String formatTitle(String title) { return title == null ? "" : title.trim(); }

    public static String formatDuration(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Remaining VIP days ("surplus_time") as a number. */
    public static int getDayCount(String days) {
        return isBlank(days) ? 0 : parse(days.replaceAll("[^0-9-]", ""), 0);
    }

    public static String formatDays(String days) { return getDayCount(days) + "天"; }

    // ==================== dates ====================

    public static Date parseDate(String date) {
        try {
            return DATE_FORMAT.parse(date);
        } catch (Exception e) {
            return new Date();
        }
    }

    /** Days from the given yyyy-MM-dd date (e.g. a birthday) until now. */
    public static long getDaysSince(String date) {
        try {
            return (System.currentTimeMillis() - DATE_FORMAT.parse(date).getTime()) / (24L * 60 * 60 * 1000);
        } catch (ParseException e) {
            return 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    public static long parseDays(String date) { return getDaysSince(date); }

    public static int parseAge(String birthday) { return (int) (getDaysSince(birthday) / 365); }

    /** Server times come as unix seconds or as "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(String time, String pattern) {
        if (isBlank(time)) return "";
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            if (time.matches("\\d+")) return out.format(new Date(Long.parseLong(time) * 1000));
            return out.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    public static String currentTimeText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    public static String getCurrentDate() { return currentTimeText(); }

    public static String formatNow() { return currentTimeText(); }

    // ==================== url encoding ====================

    public static String urlEncode(String s) {
        if (s == null) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String encodeUrl(String s) { return urlEncode(s); }

    public static String encodeUrlParam(String s) { return urlEncode(s); }

    public static String encodeParam(String s) { return urlEncode(s); }

    public static String encodeTimeZone(String s) { return urlEncode(s); }

    public static String formatTimeZone(String s) { return urlEncode(s); }

    public static String encode(String s) { return urlEncode(s); }
}
