package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.EpubPageInfo;
import com.BriraRio.data.Series;
import com.BriraRio.epubreader.EpubReaderActivity;
import com.BriraRio.epubreader.engine.EpubKernel;
import com.book.utils.ConfigPrefs;
import com.bookstore.onlineupdate.BookstoreClient;
import com.daldaro.app.AppSettings;
import com.daldaro.app.MainApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.neusoft.bookengine.engine.BookEngine;
import com.solvolix.epubreader.ui.EpubPageViewWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The shelf screen (书架 | 收藏 | 已购), reached from the main screen's tab bar, signed in as xiaoming. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest extends StoreTest {
    @Before
    public void signIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new BookstoreClient(RuntimeEnvironment.getApplication()).login("xiaoming", "123456", null, null, 0, null, 0, true);
        ConfigPrefs.recordLaunchTime(RuntimeEnvironment.getApplication()); // today's welcome page was seen already
    }

    @Test
    public void purchasedBookIsDownloadedAgainAndOpensInEpubReader() throws Exception {
        Activity shelf = openShelf();
        ((ViewPager) shelf.findViewById(R.id.viewpager)).setCurrentItem(2);
        GridView bought = (GridView) shelf.findViewById(R.id.gridview_bought);
        for (int i = 0; i < 300 && bought.getAdapter() == null; i++) {
            idle();
        }
        // xiaoming owns book 2 (an epub) in the store's data, bought before his gift-card books
        int last = bought.getAdapter().getCount() - 1;
        View cell = bought.getAdapter().getView(last, null, bought);
        assertEquals("三角龙的角", ((TextView) cell.findViewById(R.id.tv_book_text)).getText().toString());
        cell.findViewById(R.id.frameLayout).performClick();
        BookDao dao = new BookDao(shelf);
        for (int i = 0; i < 300 && (dao.getDownloadQueueByBookId(2) == null || dao.getDownloadQueueByBookId(2).getState() != 5); i++) {
            idle();
        }
        assertEquals(5, dao.getDownloadQueueByBookId(2).getState());
        for (int i = 0; i < 300 && bought.getAdapter().getView(last, null, bought).findViewById(R.id.btn_open).getVisibility() != View.VISIBLE; i++) {
            idle();
        }

        waitOutOpenGuard();
        bought.getAdapter().getView(last, null, bought).findViewById(R.id.frameLayout).performClick();
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(EpubReaderActivity.class.getName(), reader.getComponent().getClassName());
        Activity epub = StartSupport.start(reader);
        assertFalse(epub.isFinishing());
        assertEquals(1, EpubKernel.getInstance().getTotalChapter());
        assertEquals("三角龙的角", EpubKernel.getInstance().getChapter(0).getName());

        // the chapter's page lays itself out in columns and reports its page count, which is kept for the book
        WebView page = (WebView) ((ViewGroup) epub.findViewById(1)).getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        ((EpubPageViewWrapper) shadowOf(page).getJavascriptInterface("epub")).onPaginated(0, 3);
        idle();
        List<EpubPageInfo> kept = DbUtils.create(epub).findAll(Selector.from(EpubPageInfo.class).where("bookId", "=", 2));
        assertEquals(1, kept.size());
        assertEquals(3, kept.get(0).getPageNum());
    }

    @Test
    public void favouritesTabListsTheUsersFavouritesAndRemovesOne() throws Exception {
        Activity shelf = openShelf();
        ((ViewPager) shelf.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = favourites(shelf);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("霸王龙来了", ((TextView) first.findViewById(R.id.cfTitleView)).getText().toString());
        first.findViewById(R.id.cfContainerLayout).performClick();
        Intent detail = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("book_id", -1));

        first.findViewById(R.id.cfFavoriteBtn).performClick();
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() == 2; i++) {
            idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // the store forgot it too: a new shelf lists only the other favourite
        Activity again = openShelf();
        ((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(1);
        list = favourites(again);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("公主的舞会", ((TextView) list.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.cfTitleView)).getText().toString());
    }

    @Test
    public void deletingABookRemovesItFromTheShelfAndItsFiles() throws Exception {
        Book book = shelve(5, "小公主学分享", ".package");
        Activity shelf = openShelf();
        GridView grid = (GridView) shelf.findViewById(R.id.gridview_shelf);
        assertEquals(1, grid.getAdapter().getCount());
        // the cover fits its column, one of three across the screen
        View cover = grid.getChildAt(0).findViewById(R.id.imageV_book);
        assertTrue("the cover fits a third of the screen", cover.getLayoutParams().width * 3 <= shelf.getResources().getDisplayMetrics().widthPixels);
        cover.performLongClick();
        shelf.findViewById(R.id.btn_delete_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300 && grid.getAdapter().getCount() > 0; i++) {
            idle();
        }
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.imagev_empty).getVisibility());
        assertFalse(new File(book.getFilePathLocal()).exists());
        BookDao dao = new BookDao(shelf);
        assertNull(dao.getDownloadQueueByBookId(5));
        assertEquals(0, dao.getShelfBooks().size());
    }

    @Test
    public void downloadPausedHalfwayResumesFromTheShelfAndOpens() throws Exception {
        // as a pause leaves a download: the first half of the zip on disk, the book pointing at its file on the store
        Book book = shelve(1, "霸王龙来了", ".package");
        String url = book.getFilePath().substring(0, book.getFilePath().length() - 1) + ".package";
        File zip = new File(AppSettings.storageDir, "1_1.zip");
        Files.copy(new URL(url).openStream(), zip.toPath());
        long size = zip.length();
        RandomAccessFile half = new RandomAccessFile(zip, "rw");
        half.setLength(size / 2);
        half.close();
        book.setFilePathLocal(url);
        book.setCurrentSize(String.valueOf(size / 2));
        book.setTotalSize(String.valueOf(size));
        book.setFileSizeSd(String.valueOf(size / 1048576f));
        Series series = new Series();
        series.setId(1);
        series.setName("恐龙大陆");
        book.setSeries(series);
        BookDao dao = new BookDao(RuntimeEnvironment.getApplication());
        dao.saveBook(book);
        DownloadQueue queue = dao.getDownloadQueueByBookId(1);
        queue.setState(2);
        dao.saveDownloadQueue(queue);

        Activity shelf = openShelf();
        idle();
        GridView grid = (GridView) shelf.findViewById(R.id.gridview_shelf);
        grid.getChildAt(0).findViewById(R.id.ll_btn_status).performClick();
        for (int i = 0; i < 300 && dao.getDownloadQueueByBookId(1).getState() != 5; i++) {
            idle();
        }
        assertEquals(5, dao.getDownloadQueueByBookId(1).getState());
        waitOutOpenGuard();
        grid.getChildAt(0).findViewById(R.id.gray_tran_bg).performClick();
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(new File(reader.getStringExtra("index_html")).isFile());
    }

    @Test
    public void ygbBookGoesToTheClosedBookEngine() throws Exception {
        Book book = shelve(9, "小星星", ".ygb");
        Activity shelf = openShelf();
        GridView grid = (GridView) shelf.findViewById(R.id.gridview_shelf);
        waitOutOpenGuard();
        grid.getChildAt(0).findViewById(R.id.gray_tran_bg).performClick();
        Intent engine = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookEngine.class.getName(), engine.getComponent().getClassName());
        assertEquals(book.getFilePathLocal() + "/", engine.getStringExtra("bookRootPath"));
        assertEquals(9, engine.getIntExtra("bookId", -1));
        assertFalse(engine.getBooleanExtra("probation", true));
        // the engine is not part of the sources: its stand-in says so and gives up
        Activity reader = StartSupport.start(engine);
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).getResultCode());
        assertEquals("Book engine not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seriesDialogListsItsBooksAndRefusesAPackageWithoutConfig() throws Exception {
        Book book = shelve(8, "小熊晚安", ".package");
        Series series = new Series();
        series.setId(4);
        series.setName("睡前听故事");
        book.setSeries(series);
        new BookDao(RuntimeEnvironment.getApplication()).saveBook(book);
        ((MainApplication) RuntimeEnvironment.getApplication()).setSyncing(true); // the shelf shows series
        Activity shelf = openShelf();
        GridView seriesGrid = (GridView) shelf.findViewById(R.id.gridview_shelf_series);
        assertEquals(1, seriesGrid.getAdapter().getCount());
        seriesGrid.performItemClick(seriesGrid.getChildAt(0), 0, 0);
        Activity dialog = StartSupport.start(shadowOf(shelf).getNextStartedActivity());
        assertTrue(dialog instanceof SeriesDialogActivity);
        assertEquals("睡前听故事", ((TextView) dialog.findViewById(R.id.series_name)).getText().toString());
        GridView books = (GridView) dialog.findViewById(R.id.gridview_series_shelf);
        assertEquals("小熊晚安", ((TextView) books.getChildAt(0).findViewById(R.id.tv_book_text)).getText().toString());

        // the unpacked folder has no config.xml: ConfigChecker refuses it and no reader starts
        waitOutOpenGuard();
        books.getChildAt(0).findViewById(R.id.gray_tran_bg).performClick();
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertEquals(dialog.getString(R.string.str_file_err), ShadowToast.getTextOfLatestToast());
    }

    private static Activity openShelf() throws Exception {
        ActivityController<BookStoreMainActivity> store = Robolectric.buildActivity(BookStoreMainActivity.class).setup();
        store.get().findViewById(R.id.btn_shelf).performClick();
        Intent shelf = shadowOf(store.get()).getNextStartedActivity();
        store.pause().stop().destroy();
        return StartSupport.start(shelf);
    }

    private static RecyclerView favourites(Activity shelf) throws InterruptedException {
        RecyclerView list = (RecyclerView) shelf.findViewById(R.id.ffRecyclerView);
        for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
            idle();
        }
        return list;
    }

    /** A book as a finished download leaves it: unpacked under the storage folder, on the shelf, queue done. */
    private static Book shelve(int id, String name, String ext) {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(AppSettings.storageDir, "1_" + id);
        dir.mkdirs();
        String url = "http://127.0.0.1:" + server.getPort() + "/files/book/" + id + "/1/";
        Book book = new Book();
        book.setId(id);
        book.setName(name);
        book.setExt(ext);
        book.setExtSd(ext);
        book.setFilePath(url);
        book.setFileUrlForSD(url);
        book.setFilePathLocal(dir.getPath());
        book.setBooshelfBook(1);
        BookDao dao = new BookDao(app);
        dao.saveBook(book);
        DownloadQueue queue = new DownloadQueue();
        queue.setBookid(id);
        queue.setType(11);
        queue.setLocation(1);
        queue.setState(5);
        dao.saveDownloadQueue(queue);
        return book;
    }

    /** BookDownloadHelper.openBook ignores an open within a second of the last one (also one from an earlier test). */
    static void waitOutOpenGuard() throws InterruptedException {
        Thread.sleep(1000);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
