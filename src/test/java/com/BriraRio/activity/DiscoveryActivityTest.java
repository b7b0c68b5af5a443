package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.app.fragment.ShareDialogFragment;
import com.book.utils.ConfigPrefs;
import com.bookstore.onlineupdate.BookstoreClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest extends StoreTest {
    @Test
    public void discoveryTabListsItemsAndOpensDetail() throws Exception {
        new BookstoreClient(RuntimeEnvironment.getApplication()).login("mimi", "mimi444", null, null, 0, null, 0, true);
        Activity main = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        main.findViewById(R.id.btn_discovery).performClick();
        Activity discovery = StartSupport.start(shadowOf(main).getNextStartedActivity());
        assertTrue(discovery instanceof DiscoveryActivity);

        ListView list = null;
        for (int i = 0; i < 300 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) discovery.findViewById(R.id.found_listview);
        }
        // header (banner of headlines) + the 活动 tab's other items, newest first
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("夏日读书会报名", ((TextView) first.findViewById(R.id.title)).getText().toString());
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("恐龙知识小问答", ((TextView) second.findViewById(R.id.title)).getText().toString());

        list.performItemClick(second, 2, 2);
        Intent detail = shadowOf(discovery).getNextStartedActivity();
        String url = detail.getStringExtra("discovery_key_url");
        assertTrue("mimi's user id", url.startsWith(System.getProperty("store.url") + "/web/discovery/?user=4&"));
        assertTrue(url, url.endsWith("#id=2&type=_quiz"));
        Activity page = StartSupport.start(detail);
        assertTrue(page instanceof DiscoveryDetailActivity);
        page.findViewById(R.id.discoveryShareImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle share = page.getFragmentManager().findFragmentByTag("").getArguments();
        assertEquals("恐龙知识小问答", share.getString(ShareDialogFragment.SHARE_TITLE));
        assertEquals(url + "&shared=1", share.getString(ShareDialogFragment.SHARE_URL));
        WebView web = (WebView) page.findViewById(R.id.discoverydetailWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tappingTheBannerRowOpensNothingAndTheListStillWorks() throws Exception {
        new BookstoreClient(RuntimeEnvironment.getApplication()).login("mimi", "mimi444", null, null, 0, null, 0, true);
        ConfigPrefs.recordLaunchTime(RuntimeEnvironment.getApplication()); // today's welcome page was seen already
        Activity main = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        main.findViewById(R.id.btn_discovery).performClick();
        Activity discovery = StartSupport.start(shadowOf(main).getNextStartedActivity());

        ListView list = null;
        for (int i = 0; i < 300 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) discovery.findViewById(R.id.found_listview);
        }
        // the banner row heads the list; a tap on it (beside the banner pictures) is a tap on list row 0
        View header = list.getAdapter().getView(0, null, list);
        assertTrue(list.getAdapter().isEnabled(0));
        list.performItemClick(header, 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no page opens for the banner row", shadowOf(discovery).getNextStartedActivity());
        assertFalse(discovery.isFinishing());

        View first = list.getAdapter().getView(1, null, list);
        list.performItemClick(first, 1, 1);
        Intent detail = shadowOf(discovery).getNextStartedActivity();
        assertEquals("http://www.telvitor.example/store/web/discovery/3.html", detail.getStringExtra("discovery_key_url"));
    }

    /** On Android M and later the framework's onAttach(Context) calls onAttach(Activity) too: the share dialog's
     *  opening is counted once, not once from each. */
    @Test
    public void openingTheShareDialogIsCountedOnce() throws Exception {
        new BookstoreClient(RuntimeEnvironment.getApplication()).login("tongtong", "tong555", null, null, 0, null, 0, true);
        Activity main = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        main.findViewById(R.id.btn_discovery).performClick();
        final Activity discovery = StartSupport.start(shadowOf(main).getNextStartedActivity());
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) discovery.findViewById(R.id.found_listview);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        }));
        ListView list = (ListView) discovery.findViewById(R.id.found_listview);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Activity page = StartSupport.start(shadowOf(discovery).getNextStartedActivity());
        View share = page.findViewById(R.id.discoveryShareImageButton);
        assertTrue(share.isShown() && share.isEnabled());
        share.performClick();

        // tongtong is user 5; the label is the share title
        final String event = "&user=5&page=&action_name=" + URLEncoder.encode("推荐阅读：恐龙知识小问答", "UTF-8");
        Callable<Boolean> arrived = new Callable<Boolean>() {
            public Boolean call() {
                return shareEvents(event) > 0;
            }
        };
        assertTrue(server.getEvents().toString(), AccountSupport.idleUntil(arrived));
        AccountSupport.idleFor(1000);
        assertEquals(server.getEvents().toString(), 1, shareEvents(event));
    }

    private static int shareEvents(String event) {
        int n = 0;
        for (String e : server.getEvents()) {
            if (e.startsWith("/client/behavior?") && e.endsWith(event)) {
                n++;
            }
        }
        return n;
    }
}
