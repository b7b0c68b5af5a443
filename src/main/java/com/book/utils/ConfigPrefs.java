package com.book.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 应用配置项(SharedPreferences: neuchild_config_info)
 */
public class ConfigPrefs {

    private static final String PREFS_NAME = "neuchild_config_info";

    private static final String KEY_WIFI_BUTTON = "wifi_button";
    private static final String KEY_TIRED_BUTTON = "tired_button";
    private static final String KEY_TIME_START = "time_start";
    private static final String KEY_SAVED_TIME = "saved_time";
    private static final String KEY_SAVED_DATE = "saved_date";
    private static final String KEY_TURN_TO_PAGE = "turn_to_page";
    private static final String KEY_HOLIDAY_ACTION = "holiday_action";
    private static final String KEY_RED_POINT = "red_point";
    private static final String KEY_LAUNCH_DATE = "launch_date";
    private static final String KEY_DOWNLOAD_ID = "download_id";
    private static final String KEY_FREE_BOOK_COUNT = "download_free_book_count_";

    public static SharedPreferences getConfigPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanFlag(Context context, String key) {
        return getConfigPrefs(context).getBoolean(key, false);
    }

    public static void setBooleanFlag(Context context, String key, boolean value) {
        getConfigPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringValue(Context context, String key) {
        return getConfigPrefs(context).getString(key, null);
    }

    public static void setStringValue(Context context, String key, String value) {
        getConfigPrefs(context).edit().putString(key, value).apply();
    }

    /** 仅wifi下载 */
    public static boolean isWifiButtonOn(Context context) {
        return getConfigPrefs(context).getBoolean(KEY_WIFI_BUTTON, true);
    }

    /** 护眼提醒 */
    public static boolean isTiredButtonOn(Context context) {
        return getConfigPrefs(context).getBoolean(KEY_TIRED_BUTTON, false);
    }

    public static long getTimeStart(Context context) {
        return getConfigPrefs(context).getLong(KEY_TIME_START, System.currentTimeMillis());
    }

    public static void setTimeStart(Context context, long time) {
        getConfigPrefs(context).edit().putLong(KEY_TIME_START, time).apply();
    }

    /** 当天已累计的阅读时长 */
    public static long getSavedTime(Context context) {
        SharedPreferences prefs = getConfigPrefs(context);
        if (!today().equals(prefs.getString(KEY_SAVED_DATE, ""))) {
            return 0;
        }
        return prefs.getLong(KEY_SAVED_TIME, 0);
    }

    public static void saveTimeWithDate(Context context, long duration) {
        getConfigPrefs(context).edit().putLong(KEY_SAVED_TIME, duration)
                .putString(KEY_SAVED_DATE, today()).apply();
    }

    /** 翻页阅读记录 */
    public static Set<String> getTurnToPageSet(Context context) {
        return new HashSet<String>(getConfigPrefs(context).getStringSet(KEY_TURN_TO_PAGE, new HashSet<String>()));
    }

    /**
     * @param add true 追加一条记录, false 清空全部记录
     */
    public static synchronized void updateTurnToPage(Context context, String record, boolean add) {
        Set<String> records = add ? getTurnToPageSet(context) : new HashSet<String>();
        if (add) {
            records.add(record);
        }
        getConfigPrefs(context).edit().putStringSet(KEY_TURN_TO_PAGE, records).apply();
    }

    public static boolean isHolidayActionEnabled(Context context) {
        return getBooleanFlag(context, KEY_HOLIDAY_ACTION);
    }

    public static void setHolidayAction(Context context, boolean enabled) {
        setBooleanFlag(context, KEY_HOLIDAY_ACTION, enabled);
    }

    public static void setRedPoint(Context context, boolean show) {
        setBooleanFlag(context, KEY_RED_POINT, show);
    }

    /** 今天是否还未启动过 */
    public static boolean isLaunchDue(Context context) {
        return !today().equals(getConfigPrefs(context).getString(KEY_LAUNCH_DATE, ""));
    }

    public static void recordLaunchTime(Context context) {
        getConfigPrefs(context).edit().putString(KEY_LAUNCH_DATE, today()).apply();
    }

    public static void saveDownloadId(Context context, long downloadId) {
        getConfigPrefs(context).edit().putLong(KEY_DOWNLOAD_ID, downloadId).apply();
    }

    public static int getDownloadFreeBookCount(Context context, int userId) {
        return getConfigPrefs(context).getInt(KEY_FREE_BOOK_COUNT + userId, 0);
    }

    public static synchronized void incrementDownloadFreeBookCount(Context context, int userId) {
        getConfigPrefs(context).edit().putInt(KEY_FREE_BOOK_COUNT + userId,
                getDownloadFreeBookCount(context, userId) + 1).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}
