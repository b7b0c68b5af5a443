package com.book.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationPermissionUtil {

    public static boolean isGranted(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
