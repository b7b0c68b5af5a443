package com.BriraRio.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.book.utils.ConfigPrefs;
import com.daldaro.app.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void theStartSyncsTheBoughtIdsSoTheRecommendTabMarksABoughtBook() throws Exception {
        AccountSupport.signIn("xiaoming", "123456"); // a gift card gave him 翼龙飞呀飞
        ConfigPrefs.recordLaunchTime(RuntimeEnvironment.getApplication()); // today's welcome page was seen already
        Activity top = StartSupport.followUntilSettled(StartSupport.launch(), 12000);
        View recommend = top.findViewById(R.id.viewpager);

        TextView bought = StartSupport.waitForText(recommend, "翼龙飞呀飞");
        assertNotNull(StartSupport.findText((View) bought.getParent(), "已购买"));
        TextView other = StartSupport.findText(recommend, "恐龙大陆全套");
        assertNull(StartSupport.findText((View) other.getParent(), "已购买"));
    }
}
