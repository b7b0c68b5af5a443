/*
 * Reports user activity to analytics along two paths. Page start and end calls, and every event,
 * go to the TalkingData agent (TCAgent). Events from trackEvent are also uploaded through
 * StatisticsUtils.sendBehavior, but only when a signed-in user with a positive id is stored. Every
 * trackEvent overload ends in the four-argument form, which adds device, account, network and time
 * entries to the attributes before both sends. StopWatch is a separate helper that measures whole
 * seconds between calls.
 */
package com.book.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;

import com.BriraRio.data.User;
import com.BriraRio.dao.UserDbManager;
import com.bookstore.onlineupdate.StatisticsUtils;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AnalyticsUtils {

    public static void pageStart(Activity activity, String pageName) {
        TCAgent.onPageStart(activity, pageName);
    }

    public static void pageEnd(Activity activity, String pageName) {
        TCAgent.onPageEnd(activity, pageName);
    }

    /**
     * The Fragment variants do nothing on a null fragment and report against the host activity, so
     * the fragment should be attached for getActivity to return one.
     */
    public static void pageStart(Fragment fragment, String pageName) {
        if (fragment != null)
            TCAgent.onPageStart(fragment.getActivity(), pageName);
    }

    public static void pageEnd(Fragment fragment, String pageName) {
        if (fragment != null)
            TCAgent.onPageEnd(fragment.getActivity(), pageName);
    }

    public static void trackEvent(Context context, String eventId) {
        trackEvent(context, eventId, null, new HashMap<String, String>());
    }

    public static void trackEvent(Context context, String eventId, String eventLabel) {
        trackEvent(context, eventId, eventLabel, new HashMap<String, String>());
    }

    /**
     * The JSON for the upload is built before any extra keys are added, so it holds only the
     * caller's own entries, or null for a null or empty map. The caller's map is then filled in
     * place.
     */
    public static void trackEvent(Context context, String eventId, String eventLabel, Map<String, String> attrs) {
        String attr_in_tring = null;
        if (attrs == null) {
            attrs = new HashMap<>();
        } else {
            if (!attrs.isEmpty()) {
                Gson g = new Gson();
                attr_in_tring = g.toJson(attrs);
            }
        }
        // Holds the model and OS release joined by a space, so one device key covers both.
        attrs.put("设备型号", Build.MODEL + " " + Build.VERSION.RELEASE);
        UserDbManager dbManager = new UserDbManager(context);
        User user = dbManager.getCurrentUser();
        // The account key is present only when a current user is stored.
        if (user != null)
            attrs.put("用户账户", "" + user.getUserId());
        attrs.put("网络类型", NetworkUtils.getNetworkType(context));

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        attrs.put("时间", str);//yyyy/MM/dd HH:mm
        sendTcEvent(context, eventId, eventLabel, attrs);

        // With a null or empty label, the event id is also used as the upload label.
        if (TextUtils.isEmpty(eventLabel)) {
            uploadEvent(context, eventId, eventId, attr_in_tring);
        } else {
            uploadEvent(context, eventId, eventLabel, attr_in_tring);
        }
    }

    public static void onEvent(Context context, String eventId, String eventLabel) {
        trackEvent(context, eventId, eventLabel);
    }

    public static void uploadEvent(Context context, String eventId, String eventLabel) {
        uploadEvent(context, eventId, eventLabel, null);
    }

    /**
     * Drops the event when no user is stored or the id is zero or below, so guest events reach
     * only TalkingData.
     */
    private static void uploadEvent(Context context, String eventId, String eventLabel, String attr) {
        UserDbManager userDb = new UserDbManager(context);
        User user = userDb.getCurrentUser();
        if (user != null) {
            int userId = user.getUserId();
            if (userId > 0) {
                StatisticsUtils.sendBehavior(context, userId, eventId, eventLabel, attr);
            }
        }
    }

    private static void sendTcEvent(Context context, String eventId, String eventLabel, Map<String, String> attrs) {
        if (attrs == null)
            return;
        TCAgent.onEvent(context, eventId, eventLabel, attrs);
    }

    /**
     * Each elapsedSeconds call returns the seconds since the last restart or the previous
     * elapsedSeconds call, then moves the mark to now.
     */
    public static class StopWatch {

        private Time time = new Time();

        public void restart() {
            time.setToNow();
        }

        /**
         * The old mark is read before setToNow overwrites it. For example, a mark at 10:00:05
         * gives 36005, a call at 10:01:10 gives 36070, and the result is 65.
         */
        public int elapsedSeconds() {
            int second = nowSeconds();
            time.setToNow();
            return nowSeconds() - second;
        }

        private int nowSeconds() {
            // Uses only the time of day (hours, minutes and seconds); the date plays no part.
            return time.second + time.minute * 60 + time.hour * 3600;
        }
    }
}
