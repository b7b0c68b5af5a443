package com.book.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Settings switches and the pending reading records and free-download counts stay until changed. */
    @Test
    public void configPrefsKeepSettingsAndRecords() {
        assertTrue("wifi-only download is on until switched off", ConfigPrefs.isWifiButtonOn(app));
        ConfigPrefs.setBooleanFlag(app, "wifi_button", false);
        ConfigPrefs.setBooleanFlag(app, "tired_button", true);
        assertFalse(ConfigPrefs.isWifiButtonOn(app));
        assertTrue(ConfigPrefs.isTiredButtonOn(app));

        ConfigPrefs.updateTurnToPage(app, "1,2", true);
        ConfigPrefs.updateTurnToPage(app, "1,3", true);
        assertEquals(2, ConfigPrefs.getTurnToPageSet(app).size());
        ConfigPrefs.updateTurnToPage(app, "", false);
        assertTrue("uploaded records are cleared", ConfigPrefs.getTurnToPageSet(app).isEmpty());

        ConfigPrefs.incrementDownloadFreeBookCount(app, 7);
        ConfigPrefs.incrementDownloadFreeBookCount(app, 7);
        assertEquals(2, ConfigPrefs.getDownloadFreeBookCount(app, 7));
        assertEquals("counted per user", 0, ConfigPrefs.getDownloadFreeBookCount(app, 8));
    }

    /** The daily welcome and the reading time of the eye-care reminder count for today only. */
    @Test
    public void configPrefsDailyValuesLastOneDay() {
        assertTrue(ConfigPrefs.isLaunchDue(app));
        ConfigPrefs.recordLaunchTime(app);
        assertFalse(ConfigPrefs.isLaunchDue(app));

        ConfigPrefs.saveTimeWithDate(app, 60000);
        assertEquals(60000, ConfigPrefs.getSavedTime(app));
        ConfigPrefs.getConfigPrefs(app).edit().putString("saved_date", "2000-01-01").commit();
        assertEquals(0, ConfigPrefs.getSavedTime(app));
    }

    /** Channel: an apk's META-INF/channel_X entry, kept for this version only, else the manifest's UMENG_CHANNEL. */
    @Test
    public void channelComesFromTheApkAndIsKeptForThisVersion() throws Exception {
        File apk = File.createTempFile("channel", ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("META-INF/channel_huawei"));
        zip.close();
        ApplicationInfo info = app.getApplicationInfo();
        String sourceDir = info.sourceDir;
        info.sourceDir = apk.getPath();
        try {
            assertEquals("huawei", ChannelUtils.getChannel(app));
        } finally {
            info.sourceDir = sourceDir;
            apk.delete();
            forgetChannel();
        }
        assertEquals("kept for this version", "huawei", ChannelUtils.getChannel(app));
        forgetChannel();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt("channel_version", 1).commit();
        assertEquals("another version's channel is not used", "NeuTest", ChannelUtils.getChannel(app));
    }

    @Test
    public void validatorsCheckPhoneAndSmsCode() {
        assertTrue(Validator.isValidPhone("13812345678"));
        assertFalse(Validator.isValidPhone("1381234567"));
        assertFalse(Validator.isValidPhone("23812345678"));
        assertFalse(Validator.isValidPhone(null));
        assertTrue(Validator.isValidZipCode("012345"));
        assertFalse(Validator.isValidZipCode("12345"));
        assertFalse(Validator.isValidZipCode("12a456"));
    }

    /** ChannelUtils keeps the channel in memory for the process; a test app is a new process. */
    private static void forgetChannel() throws Exception {
        Field cache = ChannelUtils.class.getDeclaredField("channelCache");
        cache.setAccessible(true);
        cache.set(null, null);
    }
}
