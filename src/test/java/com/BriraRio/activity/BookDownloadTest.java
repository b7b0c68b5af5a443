package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.book.utils.ConfigPrefs;
import com.bookstore.onlineupdate.BookstoreClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** Getting a free book from its detail page: download, unzip, the shelf, and the HTML widget reader. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest extends StoreTest {
    @Test
    public void freeBookFromDetailIsDownloadedShelvedAndOpensInWidgetReader() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        new BookstoreClient(app).login("xiaoming", "123456", null, null, 0, null, 0, true);
        ConfigPrefs.recordLaunchTime(app); // today's welcome page was seen already
        Intent intent = new Intent(app, BookDetailActivity.class).putExtra("book_id", 1);
        Activity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        TextView button = (TextView) detail.findViewById(R.id.btn_download);
        String download = detail.getString(R.string.download), open = detail.getString(R.string.str_btn_open);
        for (int i = 0; i < 300 && !button.getText().toString().equals(download); i++) {
            idle();
        }
        // on mobile data the download asks first, and 确定 starts it
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ShadowAlertDialog.reset();
        button.performClick();
        for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            idle();
        }
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前为移动网络，继续下载将消耗流量，是否继续？", shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300 && !button.getText().toString().equals(open); i++) {
            idle();
        }
        assertEquals(open, button.getText().toString());
        Book book = new BookDao(app).getBookById(1);
        assertTrue(new File(book.getFilePathLocal(), "config.xml").isFile());
        assertTrue(new File(book.getFilePathLocal(), "index.html").isFile());

        // the main screen's tab bar leads to the shelf, which lists the book; tapping it opens the widget reader
        ActivityController<BookStoreMainActivity> store = Robolectric.buildActivity(BookStoreMainActivity.class).setup();
        store.get().findViewById(R.id.btn_shelf).performClick();
        Intent next = shadowOf(store.get()).getNextStartedActivity();
        store.pause().stop().destroy();
        Activity shelf = StartSupport.start(next);
        assertTrue(shelf instanceof BookShelfAndCloudActivity);
        GridView grid = (GridView) shelf.findViewById(R.id.gridview_shelf);
        assertEquals(1, grid.getAdapter().getCount());
        android.view.View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("霸王龙来了", ((TextView) cell.findViewById(R.id.tv_book_text)).getText().toString());
        BookShelfTest.waitOutOpenGuard();
        cell.findViewById(R.id.gray_tran_bg).performClick();
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reader.getComponent().getClassName());
        String index = reader.getStringExtra("index_html");
        assertEquals(new File(book.getFilePathLocal(), "index.html"), new File(index));

        // config.xml passed ConfigChecker; the reader loads index.html with the widget JS objects in place
        Activity web = Robolectric.buildActivity(WebViewActivity.class, reader).create().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(new File(index).toURI().toURL().toString(), shadowOf(view).getLastLoadedUrl());
        assertNotNull(shadowOf(view).getJavascriptInterface("NeusoftWidget"));
        assertNotNull(shadowOf(view).getJavascriptInterface("NeusoftAudioPlayer"));
        assertNotNull(shadowOf(view).getJavascriptInterface("NeusoftMultimedia"));
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
