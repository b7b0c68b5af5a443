/*
 * Holds app-wide settings in one instance that is created on first use: a fixed version name and
 * test flag, the distribution channel, a tablet flag, screen size and class, login state and a
 * pending action code. The setters for channel, tablet and screen values are package-private, so
 * only classes in this package can fill them, as the application class does at startup. Other code
 * reads them through the public getters.
 */
package com.daldaro.app;

import android.os.Environment;

public class AppSettings {

    // ==================== public static final fields ====================
    public static final String storageDir = Environment.getExternalStorageDirectory().getPath() + "/NeuChild/";

    /**
     * Values kept in displayMode; isLandscape tests only for DISPLAY_LANDSCAPE.
     */
    public static final int DISPLAY_PORTRAIT = 1;
    public static final int DISPLAY_LANDSCAPE = 2;

    /**
     * Values kept in screenType; it stays SCREEN_TYPE_LARGE until the screen metrics are measured
     * and stored.
     */
    public static final int SCREEN_TYPE_LARGE = 257;
    public static final int SCREEN_TYPE_SMALL = 258;

    // ==================== singleton instance ====================
    private static AppSettings instance = null;

    // ==================== private fields ====================
    private boolean tablet;
    private String channel;
    private String sessionToken;
    private boolean loggedIn;
    private int screenWidth;
    private int screenHeight;
    private int screenType;
    private int displayMode;
    /**
     * Action code waiting to be handled, or -1 when there is none; clearPendingAction puts back
     * -1.
     */
    private int pendingAction;

    // ==================== constructors ====================
    private AppSettings() {
        channel = "";
        tablet = false;
        loggedIn = false;
        sessionToken = "";
        screenWidth = 0;
        screenHeight = 0;
        screenType = SCREEN_TYPE_LARGE;
        displayMode = DISPLAY_PORTRAIT;
        pendingAction = -1;
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    // ==================== version / channel ====================

    public String getVersionName() {
        return "5.2.8";
    }

    void setChannel(String channelName) {
        channel = channelName;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Fixed at false, so isDebugMode, which only forwards here, is false as well.
     */
    public boolean isTestMode() {
        return false;
    }

    public boolean isDebugMode() {
        return isTestMode();
    }

    public String getVersion() {
        return getVersionName();
    }

    // ==================== tablet detection ====================

    public boolean isTablet() {
        return tablet;
    }

    void setTablet(boolean isTablet) {
        tablet = isTablet;
    }

    // ==================== login state ====================

    public void setLoginState(boolean isLoggedIn, String sessionToken) {
        // The flag and the token are set in one call, so a change of login state always comes with
        // its token.
        this.loggedIn = isLoggedIn;
        this.sessionToken = sessionToken;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    // ==================== screen dimensions ====================

    public int getScreenWidth() {
        return screenWidth;
    }

    void setScreenWidth(int width) {
        screenWidth = width;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    void setScreenHeight(int height) {
        screenHeight = height;
    }

    public int getScreenType() {
        return screenType;
    }

    void setScreenType(int type) {
        screenType = type;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * True only for DISPLAY_LANDSCAPE; any other stored code counts as not landscape.
     */
    public boolean isLandscape() {
        return displayMode == DISPLAY_LANDSCAPE;
    }

    // ==================== pending action ====================

    public void setPendingAction(int action) {
        pendingAction = action;
    }

    public int getPendingAction() {
        return pendingAction;
    }

    public void clearPendingAction() {
        setPendingAction(-1);
    }
}
