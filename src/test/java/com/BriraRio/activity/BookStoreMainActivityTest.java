package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.data.GoodsLimitFree;
import com.bookstore.onlineupdate.BookstoreClient;
import com.solvolix.net.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The main screen as the user meets it: its four tabs, search from the 分类 tab, the tab bar, its first-start duties. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreMainActivityTest extends StoreTest {
    @Test
    public void eachTabShowsTheStoreBooks() throws Exception {
        ViewPager pager = mainPager(start(new Intent()));
        String[][] expected = {{"霸王龙来了", "三角龙的角"}, {"翼龙飞呀飞"}, {"数一数", "加加减减"}, {"主题", "恐龙"}};
        for (int tab = 0; tab < expected.length; tab++) {
            pager.setCurrentItem(tab);
            for (String text : expected[tab]) {
                assertNotNull("tab " + tab + " shows " + text, StartSupport.waitForText(page(pager, tab), text));
            }
        }
    }

    @Test
    public void keywordSearchListsTheMatchingBooks() throws Exception {
        Activity main = start(new Intent());
        View category = categoryPage(main);
        SearchView searchView = (SearchView) category.findViewById(R.id.editText);
        searchView.setQuery("", true);
        assertNull("an empty keyword is not searched", shadowOf(main).getNextStartedActivity());

        category.findViewById(R.id.searchBtn).performClick();
        View results = searchResults(main, "恐龙");
        assertNotNull("an empty box searches the store's keyword", StartSupport.waitForText(results, "霸王龙来了"));
        assertNull(StartSupport.findText(results, "公主的舞会"));

        searchView.setQuery("公主", true);
        results = searchResults(main, "公主");
        assertNotNull(StartSupport.waitForText(results, "公主的舞会"));
        assertNull(StartSupport.findText(results, "霸王龙来了"));
    }

    @Test
    public void searchLoadsTheNextPageAtTheEndOfTheResults() throws Exception {
        Activity main = start(new Intent());
        ((SearchView) categoryPage(main).findViewById(R.id.editText)).setQuery("365夜", true);
        View results = searchResults(main, "365夜");
        assertNotNull(StartSupport.waitForText(results, "365夜故事"));
        RecyclerView list = (RecyclerView) results.findViewById(R.id.rv_book_list);
        TextView last = null;
        for (int i = 0; i < 300 && last == null; i++) {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
            last = StartSupport.findText(results, "神笔马良");
        }
        assertNotNull("the 33rd of 33 results, on the second page of 30", last);
    }

    @Test
    public void freeBooksMoreButtonPagesThroughAllFreeBooks() throws Exception {
        ViewPager pager = mainPager(start(new Intent()));
        pager.setCurrentItem(BookStoreMainActivity.TAB_FREE);
        ListView groups = (ListView) page(pager, BookStoreMainActivity.TAB_FREE).findViewById(R.id.new_store_list);
        View row = null;
        for (int i = 0; i < 300 && row == null; i++) {
            idle();
            for (int p = 0; groups.getAdapter() != null && p < groups.getAdapter().getCount(); p++) {
                View group = groups.getAdapter().getView(p, null, groups);
                TextView title = (TextView) group.findViewById(R.id.recommand_title);
                row = title != null && title.getText().toString().equals("免费图书") ? group : row;
            }
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.recommand_more).getVisibility());
        row.findViewById(R.id.recommand_more).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MoreFreeActivity.class.getName(), intent.getComponent().getClassName());
        GridView grid = (GridView) StartSupport.start(intent).findViewById(R.id.gridview_store);
        for (int i = 0; i < 300 && grid.getAdapter().getItem(23) == null; i++) {
            idle();
        }
        assertNull("a page holds 24", grid.getAdapter().getItem(24));
        grid.setSelection(grid.getAdapter().getCount() - 1);
        for (int i = 0; i < 300 && grid.getAdapter().getItem(34) == null; i++) {
            idle();
            // the user pushes the list up at its end
            long t = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
            for (int y = 230; y >= 50; y -= 20) {
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 250 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 50, 0));
        }
        assertEquals("神笔马良", ((GoodsLimitFree) grid.getAdapter().getItem(34)).getName());
    }

    @Test
    public void tagSearchListsTheTaggedBooksOfTheChosenAge() throws Exception {
        Activity main = start(new Intent());
        StartSupport.waitForText(categoryPage(main), "友谊").performClick();
        Activity search = StartSupport.start(searchIntent(main, "3|104"));
        View results = search.getWindow().getDecorView();
        assertNotNull(StartSupport.waitForText(results, "公主的舞会"));
        assertNotNull(StartSupport.findText(results, "好朋友"));
        assertNull(StartSupport.findText(results, "霸王龙来了"));

        search.findViewById(R.id.ageItemLayout).performClick();
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        View ages = WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
        ((View) StartSupport.findText(ages, "二年级").getParent()).performClick();
        for (int i = 0; i < 300 && StartSupport.findText(results, "公主的舞会") != null; i++) {
            idle();
        }
        assertNull("7-year-olds' books only", StartSupport.findText(results, "公主的舞会"));
        assertNotNull(StartSupport.findText(results, "好朋友"));
    }

    @Test
    public void tabBarButtonsOpenTheirScreens() throws Exception {
        Activity main = start(new Intent());
        Activity shelf = openTab(main, R.id.btn_shelf, BookShelfAndCloudActivity.class);
        Activity me = openTab(shelf, R.id.btn_me, UserCentreActivity.class);
        openTab(me, R.id.btn_store, BookStoreMainActivity.class);
    }

    @Test
    public void firstStartHandsADownloadedNewerVersionToTheInstallerAndChecksForNewBooks() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/NeuChild_5.3.0.apk");
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        Activity main = start(new Intent().putExtra("isFirstStart", true));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        Intent installer = null;
        for (int i = 0; i < 300 && (installer == null || !Intent.ACTION_VIEW.equals(installer.getAction())); i++) {
            idle();
            installer = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Uri.fromFile(apk), installer.getData());
        View freeBubble = ((TabLayout) main.findViewById(R.id.absTabLayout)).getTabAt(BookStoreMainActivity.TAB_FREE)
                .getCustomView().findViewById(R.id.bsTabBubbleView);
        for (int i = 0; i < 300 && freeBubble.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals("the store has free books the user has not seen", View.VISIBLE, freeBubble.getVisibility());
    }

    @Test
    public void signedInUserGetsTheDailyWelcomeOnce() throws Exception {
        assertEquals("0", new BookstoreClient(RuntimeEnvironment.getApplication())
                .login("xiaoming", "123456", null, null, 0, null, 0, true).getStatuscode());
        Activity main = start(new Intent());
        assertEquals(WelcomeActivity.class.getName(), waitForStart(main).getComponent().getClassName());

        Activity again = start(new Intent());
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertNull("once a day", shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void taskButtonOpensTheTasks() throws Exception {
        Activity main = start(new Intent());
        main.findViewById(R.id.absTaskBtn).performClick();
        assertEquals(TaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void neuchildLinkOpensItsScreen() throws Exception {
        Activity main = start(new Intent(Intent.ACTION_VIEW, Uri.parse("neuchild://neuchild.app/market")));
        assertEquals(MarketingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull("the link is followed once", main.getIntent().getData());
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        Activity main = start(new Intent());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse("the first back only warns", main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(main.isFinishing());
    }

    private static Activity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), BookStoreMainActivity.class);
        return Robolectric.buildActivity(BookStoreMainActivity.class, intent).setup().get();
    }

    private static ViewPager mainPager(Activity main) {
        return (ViewPager) main.findViewById(R.id.viewpager);
    }

    private static View page(ViewPager pager, int tab) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static View categoryPage(Activity main) throws Exception {
        ViewPager pager = mainPager(main);
        pager.setCurrentItem(BookStoreMainActivity.TAB_CATEGORY);
        assertNotNull(StartSupport.waitForText(page(pager, BookStoreMainActivity.TAB_CATEGORY), "主题"));
        return page(pager, BookStoreMainActivity.TAB_CATEGORY);
    }

    private static View searchResults(Activity from, String params) throws Exception {
        return StartSupport.start(searchIntent(from, params)).getWindow().getDecorView();
    }

    private static Intent searchIntent(Activity from, String params) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BookSearchDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(params, intent.getStringExtra("params"));
        return intent;
    }

    private static Activity openTab(Activity from, int button, Class<? extends Activity> screen) throws Exception {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return StartSupport.start(intent);
    }

    private static Intent waitForStart(Activity activity) throws Exception {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle();
        }
        return null;
    }

    private static void idle() throws Exception {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
