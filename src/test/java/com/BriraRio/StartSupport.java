package com.BriraRio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import storeserver.StoreServer;

/** Starts the store stand-in and the app as Android does, and follows the screens it opens. */
public class StartSupport {

    /** Robolectric keeps a sandbox's classes for later test classes, and Urls, StatisticsUtils and UpdateService read
     *  the settings once: every store after the first in a sandbox takes the first one's port. */
    private static int port;

    public static StoreServer startStore() throws Exception {
        StoreServer server = new StoreServer();
        server.start(port, new File("stubs/server/data"));
        port = server.getPort();
        String base = "http://127.0.0.1:" + server.getPort();
        System.setProperty("store.url", base + "/store");
        System.setProperty("stats.url", base + "/");
        System.setProperty("update.url", base + "/downloads/android/apkversion_neuchild.xml");
        System.setProperty("shec.url", base + "/shec");
        return server;
    }

    /** The launcher activity, from the manifest's MAIN/LAUNCHER intent. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lets time pass on the main looper, walks through guide pages, follows each activity started and goes back
     * when the one on top finishes.
     */
    public static Activity followUntilSettled(Activity activity, long millis) throws Exception {
        Activity first = activity;
        Deque<Activity> shown = new ArrayDeque<Activity>();
        long end = System.currentTimeMillis() + millis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (finishGuide(activity)) {
                quietSince = System.currentTimeMillis();
            }
            while (activity.isFinishing() && !shown.isEmpty()) {
                activity = shown.pop();
                System.out.println("== back to " + activity.getClass().getName());
                quietSince = System.currentTimeMillis();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shown.push(activity);
                activity = start(next);
                System.out.println("== started " + activity.getClass().getName());
                quietSince = System.currentTimeMillis();
            } else if (activity != first && System.currentTimeMillis() - quietSince > 4000) {
                break;
            }
        }
        return activity;
    }

    private static boolean finishGuide(Activity activity) {
        int pagerId = activity.getResources().getIdentifier("liwinViewPager", "id", activity.getPackageName());
        int doneId = activity.getResources().getIdentifier("liwinDoneBtn", "id", activity.getPackageName());
        View pager = activity.findViewById(pagerId);
        if (pager instanceof ViewPager && pager.isShown() && ((ViewPager) pager).getAdapter() != null) {
            ViewPager viewPager = (ViewPager) pager;
            if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                System.out.println("== guide page " + (viewPager.getCurrentItem() + 1));
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                return true;
            } else {
                View done = activity.findViewById(doneId);
                if (done != null && done.isShown()) {
                    System.out.println("== guide page " + (viewPager.getCurrentItem() + 1) + ", done");
                    done.performClick();
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets answers arrive until a shown TextView under root has the text; null if none comes. */
    public static TextView waitForText(View root, String text) throws Exception {
        for (int i = 0; i < 300; i++) {
            TextView found = findText(root, text);
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    /** Lets answers arrive until an alert dialog with the title shows; null if none comes. */
    public static AlertDialog waitForAlertDialog(String title) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && shown.isShowing()
                        && title.equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
                    return (AlertDialog) shown;
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
