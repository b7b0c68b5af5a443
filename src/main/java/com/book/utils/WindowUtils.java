/*
 * Answers window questions about an activity (fullscreen flag, floating window) and finds the
 * Activity behind a possibly wrapped Context.
 */
package com.book.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;
import android.view.WindowManager;

/**
 * Desc 窗口相关的工具类：
 * 1 判断是否全屏，isFullscreen()
 * 2 判断窗口是否浮动，isFloating()
 * 3 从Context中查找Activity，findActivity()
 *
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    public static boolean isFullscreen(Activity activity) {
        // Masks the window flags so that only the fullscreen bit decides the result.
        return (activity.getWindow().getAttributes().flags &
                WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public static boolean isFloating(Activity activity) {
        return activity.getWindow().isFloating();
    }

    @Nullable
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) return (Activity) context;
        // Unwraps the chain of ContextWrapper base contexts until it finds an Activity. It returns
        // null when the chain ends without one.
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof Activity) return (Activity) context;
        }
        return null;
    }
}
