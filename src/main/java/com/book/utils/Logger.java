package com.book.utils;

import android.util.Log;

import com.BriraRio.BuildConfig;

public class Logger {

    private static final boolean ENABLED = BuildConfig.LOG_ENABLED;

    public static void verbose(String tag, String msg) {
        if (ENABLED) Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (ENABLED) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (ENABLED) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void v(String tag, String msg) { verbose(tag, msg); }

    public static void d(String tag, String msg) { debug(tag, msg); }

    public static void i(String tag, String msg) { info(tag, msg); }

    public static void log(String tag, String msg) { info(tag, msg); }

    public static void w(String tag, String msg) { warn(tag, msg); }

    public static void e(String tag, String msg) { error(tag, msg); }

    public static void e(String tag, String msg, Throwable tr) { error(tag, msg, tr); }
}
