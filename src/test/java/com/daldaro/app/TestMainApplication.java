package com.daldaro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric starts this in place of MainApplication. Android creates a bound service and hands its binder to
 * bindService on its own; Robolectric does not, so the host does it here before the app starts.
 * After a test its screens leave the window manager, as when the process ends, so that answers still arriving
 * from the test's network threads draw nothing in the next test.
 */
public class TestMainApplication extends MainApplication implements TestLifecycleApplication {
    private final List<Activity> shown = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        try {
            // each test is a fresh process: no cache or local receivers kept in memory from the previous one
            forget(com.book.utils.CacheManager.class, "instance");
            forget(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
            forget(com.BriraRio.downloadmanager.DownloadServices.class, "taskMap");
            ServiceInfo[] services = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_SERVICES).services;
            for (int i = 0; services != null && i < services.length; i++) {
                Class<? extends Service> type = Class.forName(services[i].name).asSubclass(Service.class);
                IBinder binder = Robolectric.buildService(type).create().get().onBind(new Intent(this, type));
                if (binder != null) {
                    shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, type),
                            new ComponentName(this, type), binder);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device whose storage is mounted
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // on wifi
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                shown.add(activity);
            }
            public void onActivityDestroyed(Activity activity) {
                shown.remove(activity);
            }
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        });
    }

    private static void forget(Class<?> type, String singleton) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        if (field.get(null) instanceof java.util.Map) {
            ((java.util.Map<?, ?>) field.get(null)).clear(); // the download tasks of the process
        } else {
            field.set(null, null);
        }
    }

    public void beforeTest(Method method) {}

    public void prepareTest(Object test) {}

    public void afterTest(Method method) {
        for (Activity activity : shown) {
            if (activity.getWindow().peekDecorView() != null && activity.getWindow().peekDecorView().isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
            }
        }
        shown.clear();
    }
}
