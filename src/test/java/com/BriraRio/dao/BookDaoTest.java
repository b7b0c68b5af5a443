package com.BriraRio.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.BriraRio.data.Book;
import com.BriraRio.data.BookGallery;
import com.BriraRio.data.BookLabel;
import com.BriraRio.data.ChatModel;
import com.BriraRio.data.CouponInfo;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.DownloadState;
import com.BriraRio.data.EpubBookMark;
import com.BriraRio.data.Goods;
import com.BriraRio.data.GoodsInfo;
import com.BriraRio.data.PublisherLogo;
import com.BriraRio.data.ScreenModel;
import com.BriraRio.data.Series;
import com.BriraRio.data.SeriesDetail;
import com.BriraRio.data.User;
import com.BriraRio.data.UserBook;
import com.BriraRio.orm.OrmConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BookDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BookDao dao = new BookDao(context);

    @Test
    public void tablesOfEveryStoredModelAreCreatedOnFirstUse() {
        assertNull(dao.getBookById(1));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(OrmConfig.DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Class[] stored = {Book.class, Series.class, DownloadState.class, DownloadQueue.class, BookLabel.class,
                BookGallery.class, PublisherLogo.class, CouponInfo.class, GoodsInfo.class, Goods.class,
                EpubBookMark.class, ScreenModel.class, User.class, UserBook.class, ChatModel.class};
        for (Class type : stored) {
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{type.getSimpleName()});
            assertTrue(type.getSimpleName(), cursor.moveToFirst());
            cursor.close();
        }
        db.close();
    }

    @Test
    public void bookSavedOnTheShelfIsFoundByTheShelfQueriesAndBySeries() {
        dao.saveBook(book(11, 1, 5, "小熊系列"));
        dao.saveBook(book(12, 1, 6, "恐龙系列"));
        dao.saveBook(book(13, -1, 5, "小熊系列"));

        assertEquals(2, dao.getShelfBooks().size());
        ArrayList<Book> bears = dao.getShelfBooksBySeries(5);
        assertEquals(1, bears.size());
        assertEquals(11, bears.get(0).getId());
        assertEquals("小熊系列", dao.getBookWithSeries(11).getSeries().getName());

        // the shelf hands a series and its books to the series dialog in an Intent
        SeriesDetail detail = new SeriesDetail();
        detail.setId(5);
        detail.setName("小熊系列");
        detail.setmSeriesBooks(bears);
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("series_infos", detail).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SeriesDetail read = (SeriesDetail) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("series_infos");
        parcel.recycle();
        assertEquals("小熊系列", read.getName());
        assertEquals(5, read.getmSeriesBooks().get(0).getSeries().getId());
    }

    @Test
    public void unknownBookIsNotFound() {
        dao.saveBook(book(11, 1, 5, "小熊系列"));
        assertNull(dao.getBookById(99));
        assertNull(dao.getBookWithSeries(99));
        assertNull(dao.getShelfBookById(99));
        assertTrue(dao.getShelfBooksBySeries(99).isEmpty());
    }

    @Test
    public void splashLookupByDateFindsTodaysScreenAndDropsExpiredOnes() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        dao.saveScreenModel(screen(1, today, today));
        dao.saveScreenModel(screen(2, "2000-01-01", "2000-01-31"));
        assertEquals(2, dao.getScreenModelAt("2000-01-15").getId());

        dao.deleteExpiredScreenModels(today);
        assertEquals(1, dao.getScreenModelAt(today).getId());
        assertNull(dao.getScreenModelAt("2000-01-15"));
    }

    private static Book book(int id, int onShelf, int seriesId, String seriesName) {
        Book book = new Book();
        book.setId(id);
        book.setName("书" + id);
        book.setBooshelfBook(onShelf);
        Series series = new Series();
        series.setId(seriesId);
        series.setName(seriesName);
        book.setSeries(series);
        return book;
    }

    private static ScreenModel screen(int id, String from, String to) {
        ScreenModel screen = new ScreenModel();
        screen.setId(id);
        screen.setTime_from(from);
        screen.setTime_to(to);
        screen.setImg_mobile_url("http://127.0.0.1/files/img/splash_m" + id + ".png");
        screen.setImg_pad_url("http://127.0.0.1/files/img/splash_p" + id + ".png");
        return screen;
    }
}
