package com.BriraRio.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.daldaro.app.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest extends StoreTest {
    @Test
    public void firstLaunchShowsGuidePagesThenLandsOnTheStore() throws Exception {
        Activity splash = StartSupport.launch();
        assertTrue(splash instanceof StartPageActivity);

        Activity top = StartSupport.followUntilSettled(splash, 12000);

        assertTrue(top instanceof BookStoreMainActivity);
        assertTrue(top.getIntent().getBooleanExtra("isFirstStart", false));
        assertFalse("guide pages are shown once per version", splash.getSharedPreferences("SettingGuide", 0)
                .getBoolean("FirstLaunching" + AppSettings.getInstance().getVersion(), true));
    }
}
