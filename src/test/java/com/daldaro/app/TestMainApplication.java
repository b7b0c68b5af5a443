package com.daldaro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric starts this in place of MainApplication. Android creates a bound service and hands its binder to
 * bindService on its own; Robolectric does not, so the host does it here before the app starts.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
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
        super.onCreate();
    }
}
