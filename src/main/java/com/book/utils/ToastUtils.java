package com.book.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final String text, final int duration) {
        if (context == null || text == null) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, text, duration);
                }
            });
            return;
        }
        Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId, int duration) {
        if (context == null) return;
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, String text) { show(context, text, Toast.LENGTH_SHORT); }

    public static void show(Context context, int resId) { show(context, resId, Toast.LENGTH_SHORT); }

    public static void showToast(Context context, String text, int duration) { show(context, text, duration); }

    public static void showToast(Context context, int resId, int duration) { show(context, resId, duration); }

    public static void showToast(Context context, String text) { show(context, text, Toast.LENGTH_SHORT); }

    public static void showToast(Context context, int resId) { show(context, resId, Toast.LENGTH_SHORT); }

    public static void showText(Context context, String text) { show(context, text, Toast.LENGTH_SHORT); }

    public static void showRes(Context context, int resId, int duration) { show(context, resId, duration); }

    public static void showCenter(Context context, String text, int duration) {
        if (context == null || text == null) return;
        Toast toast = Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastAsync(final Context context, final int resId) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                show(context, resId, Toast.LENGTH_SHORT);
            }
        });
    }
}
