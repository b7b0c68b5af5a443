package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.dao.UserDbManager;
import com.bookstore.onlineupdate.BookstoreClient;
import com.daldaro.app.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TreeTest extends StoreTest {
    @Test
    public void sunlightGrowsFruitsAndPickingThemRaisesTheTreeALevel() throws Exception {
        Activity tree = openTree("xiaoming", "123456");
        TextView sunlight = (TextView) tree.findViewById(R.id.sunshineCountView);
        TextView fruits = (TextView) tree.findViewById(R.id.fruitCountView);
        waitForText(sunlight, "x25");
        assertEquals("x8", fruits.getText().toString());

        tree.findViewById(R.id.plantBtn).performClick();
        waitForText(sunlight, "x5");
        for (int i = 0; i < 60; i++) {
            idle(); // the sunlight falls and two fruits grow on the tree
        }
        tree.findViewById(R.id.collectionBtn).performClick();
        waitForText(fruits, "x10");
        Intent upgrade = null;
        for (int i = 0; i < 300 && upgrade == null; i++) {
            idle();
            upgrade = shadowOf(tree).getNextStartedActivity();
        }
        Activity medal = StartSupport.start(upgrade);
        assertTrue(medal instanceof ShareUpgradeMedalActivity);
        assertEquals("Lv2 小树", ((TextView) medal.findViewById(R.id.largeContentView)).getText().toString());
        assertEquals("奖励20积分", ((TextView) medal.findViewById(R.id.contentView)).getText().toString());

        new BookstoreClient(tree).login("xiaoming", "123456", null, null, 0, null, 0, true);
        assertEquals(120 + 20, new UserDbManager(tree).getCurrentUser().getCredits());
    }

    @Test
    public void withoutSunlightPlantingSendsTheChildToRead() throws Exception {
        Activity tree = openTree("lili", "abc123");
        waitForText((TextView) tree.findViewById(R.id.sunshineCountView), "x0");

        tree.findViewById(R.id.plantBtn).performClick();
        AlertDialog dialog = null;
        for (int i = 0; i < 300 && dialog == null; i++) {
            idle();
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && shown.isShowing() && tree.getString(R.string.sunshine_no_enough)
                        .equals(shadowOf((AlertDialog) shown).getMessage().toString())) {
                    dialog = (AlertDialog) shown;
                }
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(tree).getNextStartedActivity();
        assertEquals(BookStoreMainActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(0, store.getIntExtra("target_tab", -1));
    }

    private static Activity openTree(String name, String password) throws Exception {
        new BookstoreClient(RuntimeEnvironment.getApplication()).login(name, password, null, null, 0, null, 0, true);
        Activity main = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        final MainApplication app = (MainApplication) main.getApplication();
        AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.isReady(); // the store screen's start-up sync, which saves the user too, has ended
            }
        });
        main.findViewById(R.id.btn_me).performClick();
        Activity me = StartSupport.start(shadowOf(main).getNextStartedActivity());
        AccountSupport.awaitMeSignIn();
        me.findViewById(R.id.meItemTreeLayout).performClick();
        return StartSupport.start(shadowOf(me).getNextStartedActivity());
    }

    private static void waitForText(TextView view, String text) throws Exception {
        for (int i = 0; i < 300 && !text.equals(view.getText().toString()); i++) {
            idle();
        }
        assertEquals(text, view.getText().toString());
    }

    /** Lets 100 ms pass, so the tree's animations run. */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
