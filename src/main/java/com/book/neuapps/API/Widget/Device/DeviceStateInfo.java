/*
 * Collects device state for a web view: position, screen orientation, CPU load, free memory, audio
 * route, backlight, language and cell ID. One shared instance is created lazily by
 * generateInstance or getDefault. Its constructor uses the global Dummy.context, which must be set
 * first, to register GPS and network location updates and to start accelerometer listening. Event
 * methods post a javascript: call string to ApiJsBridge.sendMsgToWebView through mHandler, so the
 * script call runs on the thread that built the instance. requestPositionInfo fills the shared
 * PositionInfo from a last known fix or the GSM cell and passes it to onPositionRetrieved.
 */
package com.book.neuapps.API.Widget.Device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.neuapps.API.common.Dummy;
import com.book.utils.Logger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.StringTokenizer;

public class DeviceStateInfo extends Activity {

    /**
     * Shared instance, created on the first call to generateInstance or getDefault and returned by
     * every later call.
     */
    private static DeviceStateInfo instance;
    /**
     * 1 for landscape (height below width) and 0 otherwise; both getScreenOrientation and
     * onScreenOrientationChange write it.
     */
    public static int screenOrientation = 0;
    private LocationManager Lmanager;
    private LocationListener listener;
    private float xAxis;

    private float yAxis;

    private float zAxis;

    /**
     * removeListener unregisters only while this is nonzero.
     */
    private int GpsFlag = 0;

    final private String TAG = "DeviceStateInfoJS";

    /**
     * Stays -1 until a GSM cell lookup in requestPositionInfo succeeds or setCid is called.
     */
    private int cid = -1;
    /**
     * Whether the network location provider is enabled
     */
    private boolean mIsAGPSLocEnabled = false;

    /**
     * Posts the JavaScript callbacks to the web view
     */
    private Handler mHandler;

    /**
     * Receives the location updates registered in the constructor but only logs each fix;
     * positions reported to the page come from getLastKnownLocation in requestPositionInfo.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {

                Logger.verbose("SuperMap", "Location changed : Lat: "
                        + location.getLatitude() + " Lng: "
                        + location.getLongitude());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private String _method = "";

    private AccelerometerInfo mAccelerometerInfo;

    private PositionInfo _mPosInfo = null;

    public DeviceStateInfo() {
        // The no-argument Handler binds to the Looper of the constructing thread, so that thread
        // needs a Looper and runs every posted callback.
        mHandler = new Handler();
        _mPosInfo = new PositionInfo(Dummy.context);
        LocationManager locationManager = (LocationManager) Dummy.context
                .getSystemService(Context.LOCATION_SERVICE);

        // Request GPS position updates
        try {
            // GPS updates at most once per 1000 ms with no minimum distance; a failure, for
            // example a missing permission, is only printed so construction continues.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000, 0, this.locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check whether network location is enabled or not
        try {
            // The network provider is checked once here, so mIsAGPSLocEnabled does not follow
            // later changes to the setting, and the agps branch of requestPositionInfo depends on
            // this result.
            if (locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mIsAGPSLocEnabled = true;
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 1000, 1,
                        this.locationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The weak reference keeps the accelerometer helper from holding this instance
            // strongly.
            mAccelerometerInfo = new AccelerometerInfo(new WeakReference<DeviceStateInfo>(this));
            mAccelerometerInfo.enable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the current screen height and width, for example 720 by 1280 gives 1, and stores
     * the result in the static field before returning it.
     */
    public int getScreenOrientation() {

        if ((ScreenDemension.getInstance(Dummy.context).getScreenHeight()) < (ScreenDemension
                .getInstance(Dummy.context).getScreenWidth())) {
            screenOrientation = 1;
        } else {
            screenOrientation = 0;
        }
        return screenOrientation;
    }

    /**
     * Same lazy creation as getDefault; both return the one shared instance.
     */
    public static DeviceStateInfo generateInstance() {

        if (instance == null) {
            instance = new DeviceStateInfo();
        }
        return instance;
    }

    public static DeviceStateInfo getDefault() {

        if (instance == null) {
            instance = new DeviceStateInfo();
        }
        return instance;
    }

    /**
     * The values are appended as decimal text, so a press at (120, 300) with state 0 posts
     * "javascript:DSInfoTouchEvent(0,120,300)".
     */
    public void onTouchEvent(final int pointerState, final int xPos, final int yPos) {
        mHandler.post(new Runnable() {
            public void run() {
                ApiJsBridge.sendMsgToWebView(null, "javascript:DSInfoTouchEvent(" + pointerState
                        + "," + xPos + "," + yPos + ")");
            }
        });
    }

    /**
     * Posts the new width and height, in that order, to DSInfoScreenChangeDimensions.
     */
    public void onScreenChangeDimensions(final int newWidth, final int newWidthHight) {
        mHandler.post(new Runnable() {
            public void run() {
                ApiJsBridge.sendMsgToWebView(null, "javascript:DSInfoScreenChangeDimensions("
                        + newWidth + "," + newWidthHight + ")");
            }
        });
    }

    public void onScreenOrientationChange(final int orientation) {
        mHandler.post(new Runnable() {
            public void run() {
                ApiJsBridge.sendMsgToWebView(null, "javascript:onScreenOrientationChange("
                        + orientation + ")");
            }
        });
        // The field is updated at once, before the posted script call runs.
        this.screenOrientation = orientation;
    }

    /**
     * Samples the aggregate CPU line of /proc/stat twice, one second apart, and returns busy time
     * as a percentage of elapsed time. It blocks the calling thread for that second. Example:
     * user, nice, sys and idle of 100, 0, 50, 850 and then 130, 0, 60, 910 give busy 40 of total
     * 100, returned as "40.0". A zero total gives "NaN"; read, parse or interrupt errors return
     * null.
     */
    @SuppressLint("UseValueOf")
    public String checkCPU() {

        java.io.InputStream is = null;
        java.io.InputStreamReader ir = null;
        String temp = null;
        Float i;
        try {
            // /proc/stat 此文件中包含的所有时间的总和
            java.io.File file = new java.io.File("/proc/stat");
            is = new java.io.FileInputStream(file);
            ir = new java.io.InputStreamReader(is);
            java.io.BufferedReader brStat = new java.io.BufferedReader(ir);

            StringTokenizer token = new StringTokenizer(brStat.readLine());
            // Skips the leading "cpu" label so the next four tokens are user, nice, system and
            // idle.
            token.nextToken();
            int user1 = Integer.parseInt(token.nextToken());

            int nice1 = Integer.parseInt(token.nextToken());

            int sys1 = Integer.parseInt(token.nextToken());

            int idle1 = Integer.parseInt(token.nextToken());

            // 1秒后重复得到上面的值
            Thread.sleep(1000);
            is = new java.io.FileInputStream(file);
            ir = new java.io.InputStreamReader(is);
            brStat = new java.io.BufferedReader(ir);

            token = new StringTokenizer(brStat.readLine());
            token.nextToken();

            int user2 = Integer.parseInt(token.nextToken());
            int nice2 = Integer.parseInt(token.nextToken());
            int sys2 = Integer.parseInt(token.nextToken());
            int idle2 = Integer.parseInt(token.nextToken());

            // Despite its name this holds the change in busy time (user plus nice plus system),
            // not idle time.
            float tempIdle = (float) (user2 + sys2 + nice2 - (user1 + sys1 + nice1));

            float tempTotal = (float) (user2 + nice2 + sys2 + idle2 - (user1 + nice1 + sys1 + idle1));

            float cpuUseage = (tempIdle / tempTotal) * 100;

            i = new Float(cpuUseage);
            temp = i.toString();
            return temp;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Picks one route by priority: speakerphone, then Bluetooth A2DP, then wired headset, and
     * "earphone" when none is on. Bluetooth SCO is read and logged but does not affect the choice.
     */
    public String getAudioPath() {

        String defAudio = "";
        AudioManager audiomanagermain =

        (AudioManager) com.book.neuapps.API.common.Dummy.context
                .getSystemService(Context.AUDIO_SERVICE);
        boolean isSpeak = audiomanagermain.isSpeakerphoneOn();
        boolean isbluetooth = audiomanagermain.isBluetoothScoOn();
        boolean bluethodA2DP = audiomanagermain.isBluetoothA2dpOn();
        boolean isHeadeset = audiomanagermain.isWiredHeadsetOn();
        // The four flags are joined without separators, for example "falsefalsetruefalse".
        String message_audio = isSpeak + "" + isbluetooth + "" + bluethodA2DP + "" + isHeadeset;

        Logger.error(TAG, message_audio);

        if (isSpeak) {
            defAudio = "speaker";
        } else if (bluethodA2DP) {
            defAudio = "bluetooth";
        } else if (isHeadeset) {
            defAudio = "headset";
        } else {// isReceiver
            defAudio = "earphone";
        }
        return defAudio;
    }

    public boolean getBackLightOn() {
        boolean isBackLight = true;
        // Starts at 1 so that a missing brightness setting still reports the backlight as on.
        int brightness = 1;
        try {
            brightness = android.provider.Settings.System.getInt(
                    Dummy.context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (android.provider.Settings.SettingNotFoundException e) {

        }
        if (brightness > 0) {
            isBackLight = true;
        } else {
            isBackLight = false;

        }
        return isBackLight;
    }

    /**
     * Reports whether the screen is on, as read from PowerManager.isScreenOn.
     */
    @SuppressLint("ServiceCast")
    public boolean getKeypadLightOn() {
        boolean iskeypad = false;
        PowerManager localPowerManager = (PowerManager) Dummy.context
                .getSystemService(Context.POWER_SERVICE);
        iskeypad = localPowerManager.isScreenOn();
        return iskeypad;
    }

    /**
     * Scans /proc/meminfo for the MemFree: line and returns its first numeric field, in the unit
     * the file uses, or 0 on any error.
     */
    @SuppressLint("UseValueOf")
    public long getAvailableMem() {
        Logger.debug(TAG, "getAvailableMem");
        java.io.File local_file = new java.io.File((String) "/proc/meminfo");
        java.io.FileReader fileReader = null;

        long result = 0;
        try {
            fileReader = new java.io.FileReader(local_file);
            BufferedReader bufferReader = new BufferedReader(fileReader);

            String str = bufferReader.readLine();
            // Ends only at a MemFree: line; if none exists, readLine yields null, the resulting
            // exception reaches the catch, and 0 is returned.
            while (true) {

                if (((Boolean) Boolean.valueOf(str.contains("MemFree:"))).booleanValue()) {
                    break;
                } else {
                    str = bufferReader.readLine();
                }
            }

            // Splitting on single spaces turns padding into empty tokens, so the loop below looks
            // for the first real token.
            String[] arraystr = str.split((String) " ");
            // The test i++ < len compares before incrementing, so the first index read is 2. For
            // "MemFree:  512 kB" the tokens are "MemFree:", "", "512" and "kB", and index 2 gives
            // 512. One-character tokens are passed over.
            for (int i = 1, len = arraystr.length; i++ < len;) {
                Integer tokenLength = new Integer(arraystr[i].length());
                if (((Integer) tokenLength).intValue() > 1) {
                    String availble_memory = arraystr[i];
                    result = (Long) new Long(availble_memory);
                    break;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getCid() {
        return cid;
    }

    /**
     * Maps the default locale's "zh" to "chi" and "en" to "eng" and returns any other language
     * code unchanged.
     */
    public String getLanguage() {
        Locale locale = Locale.getDefault();
        String sysLanguage = locale.getLanguage();

        if (sysLanguage.equalsIgnoreCase("zh")) {
            sysLanguage = "chi";
        } else if (sysLanguage.equalsIgnoreCase("en")) {
            sysLanguage = "eng";
        }
        return sysLanguage;
    }

    public String getMethod() {
        return _method;
    }

    public float getxAxis() {
        return xAxis;
    }

    public float getyAxis() {
        return yAxis;
    }

    public float getzAxis() {
        return zAxis;
    }

    /**
     * "gps" and "agps" read the last known fix of the GPS or network provider, without waiting for
     * a new one. Any other method reads the GSM cell ID instead. A null method throws, and nothing
     * is reported when no fix exists, the network provider was off at construction, or the cell is
     * not GSM.
     */
    public void requestPositionInfo(String method) {
        Location location = null;
        // if method is gps
        if (method.equals("gps")) {
            LocationManager locationManager = (LocationManager) Dummy.context
                    .getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else if (method.equals("agps")) {
            if (!mIsAGPSLocEnabled) {
                return;
            }
            LocationManager locationManager = (LocationManager) Dummy.context
                    .getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else {
            TelephonyManager phoneManager = (TelephonyManager) Dummy.context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLoc = phoneManager.getCellLocation();
            if (!(cellLoc instanceof GsmCellLocation)) {
                return;
            }
            cid = ((GsmCellLocation) cellLoc).getCid();
            // The cell branch updates only cellID; the other fields of the shared PositionInfo
            // keep values from any earlier call.
            _mPosInfo.cellID = cid;
            onPositionRetrieved(_mPosInfo, method);
            return;
        }

        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double altitude = location.getAltitude();
            float accuracy = location.getAccuracy();
            long timeStamp = location.getTime();
            // Degrees are scaled by one million and truncated, so 39.9042 becomes 39904200. For
            // altitude in metres the int range ends near 2147.48 m, and Java saturates larger
            // values at the int limit.
            int latE6 = (int) (location.getLatitude() * 1000000);
            int lonE6 = (int) (location.getLongitude() * 1000000);
            int altE6 = (int) (location.getAltitude() * 1000000);
            {
                _mPosInfo.latitude = latE6;
                _mPosInfo.longitude = lonE6;
                _mPosInfo.altitude = altE6;
                _mPosInfo.accuracy = accuracy;
                _mPosInfo.altitudeAccuracy = 0; // Not Support Currently
                _mPosInfo.cellID = 0; // Not Support Currently
                _mPosInfo.timeStamp = timeStamp;
            }
            // The same PositionInfo object is reused on every call and read only when the posted
            // runnable runs.
            onPositionRetrieved(_mPosInfo, method);

        }

    }

    /**
     * Posts DSInfoPosInfoEvent with accuracy, altitude, altitude accuracy, cell ID, latitude,
     * longitude and time stamp, in that order, followed by the method as a quoted string.
     */
    public void onPositionRetrieved(
            final PositionInfo locationinfo,
            final String method) {

        mHandler.post(new Runnable() {
            public void run() {
                ApiJsBridge
                        .sendMsgToWebView(null, "javascript:DSInfoPosInfoEvent("
                                + locationinfo.getAccuracy()
                                + ","
                                + locationinfo.getAltitude()
                                + ","
                                + locationinfo.getAltitudeAccuracy()
                                + ","
                                + locationinfo.getCellID()
                                + ","
                                + locationinfo.getLatitude()
                                + ","
                                + locationinfo.getLongitude()
                                + ","
                                + locationinfo.getTimeStamp()
                                + ","
                                + "\""
                                + method
                                + "\"" + ")");
            }
        });
    }

    /**
     * Worker thread that re-registers listener on Lmanager for the requested method.
     */
    class PositionThread extends Thread {

        Looper l = null;

        String m_method = null;

        /**
         * The looper argument is not stored; l stays null.
         */
        public PositionThread(String requestmethod, Looper looper) {
            m_method = requestmethod;
        }

        @Override
        public void run() {
            // For "agps" or "gps" it removes the current listener, then requests updates with zero
            // interval and distance, using the method string as the provider name; other methods
            // do nothing.
            if (m_method.equals("agps") || m_method.equals("gps")) {
                removeListener();
                Lmanager.requestLocationUpdates(m_method, 0, 0, listener);
            }

        }

    }

    /**
     * Logs the value of GpsFlag, then unregisters listener only when the flag is nonzero.
     */
    @SuppressLint("UseValueOf")
    public void removeListener() {
        Logger.info(TAG, new Integer(GpsFlag).toString());
        if (GpsFlag != 0) {

            Logger.info(TAG, "=============removeListener=====");
            Lmanager.removeUpdates(listener);
        }

    }

    /**
     * Stores the latest three axis readings for getxAxis, getyAxis and getzAxis.
     */
    public void setAxis(float x, float y, float z) {
        xAxis = x;
        yAxis = y;
        zAxis = z;
    }

    public void setCid(int cId) {
        cid = cId;
    }

    /**
     * Keeps nothing; getLanguage always reads the default locale.
     */
    public void setLanguage(String language) {
    }

    /**
     * Reads a single /proc/stat sample, so the result is the busy share since boot, not current
     * load. Integer division truncates: user 100, nice 0, sys 50 and idle 850 give 100*150/1000 =
     * 15. Any read or parse error returns 0.
     */
    public float getProcessorUtilizationPercent() {

        java.io.InputStream is = null;
        java.io.InputStreamReader ir = null;
        try {
            // /proc/stat 此文件中包含的所有时间的总和
            java.io.File file = new java.io.File("/proc/stat");
            is = new java.io.FileInputStream(file);
            ir = new java.io.InputStreamReader(is);
            java.io.BufferedReader brStat = new java.io.BufferedReader(ir);

            StringTokenizer token = new StringTokenizer(brStat.readLine());
            token.nextToken();
            int user1 = Integer.parseInt(token.nextToken());

            int nice1 = Integer.parseInt(token.nextToken());

            int sys1 = Integer.parseInt(token.nextToken());

            int idle1 = Integer.parseInt(token.nextToken());
            int total1 = user1 + nice1 + sys1 + idle1;

            return 100 * (user1 + nice1 + sys1) / total1;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;

    }

}
