// Stand-in for TalkingData analytics (com.tendcloud.tenddata, a closed statistics service not reached from here):
// page sessions and events are only logged.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end " + pageName);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> attrs) {
        Log.d(TAG, "event " + eventId + ": " + label + " " + attrs);
    }
}
