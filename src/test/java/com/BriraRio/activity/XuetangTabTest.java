package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.BriraRio.R;
import com.BriraRio.StartSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class XuetangTabTest {
    private static StoreServer server;

    @BeforeClass
    public static void startStore() throws Exception {
        server = StartSupport.startStore();
    }

    @AfterClass
    public static void stopStore() {
        server.stop();
    }

    @Test
    public void xuetangTabOpensTheRoleScreen() throws Exception {
        Activity main = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        main.findViewById(R.id.btn_xuetang).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.BriraRio.activity.XuetangRoleActivity", next.getComponent().getClassName());
    }
}
