package com.solvolix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.BriraRio.StoreTest;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** BookApi (Volley + gson) against the store stand-in: the book detail request the detail screen sends. */
@RunWith(RobolectricTestRunner.class)
public class BookApiTest extends StoreTest {
    /** Collects what the detail screen's BookCallback is handed, and on which thread. */
    private static class Answer extends BookCallback {
        BookData data;
        Book book;
        Integer code;
        String error;
        boolean onMain;

        Answer(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(BookData data) {
            super.onSuccess(data);
            this.data = data;
            book = data.getBook();
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(int code, String error) {
            super.onFailure(code, error);
            this.code = code;
            this.error = error;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        Answer await() throws InterruptedException {
            for (int i = 0; i < 300 && book == null && code == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Test
    public void bookDetailArrivesParsedOnTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Answer answer = new Answer(context);
        new BookApi(context, this).fetchChildrenBook(2, 1, "Asia/Shanghai", "zh", answer);

        answer.await();
        assertTrue(answer.onMain);
        assertEquals("三角龙的角", answer.book.getName());
        assertEquals("5.00", answer.book.getPrice());
        assertEquals("user 1 bought book 2", 1, answer.book.getPay_status());
        assertEquals("恐龙大陆", answer.book.getSeries().getName());
        assertEquals("gson reads vip_status (lower case with underscores)", 1, answer.data.getVipStatus());
    }

    @Test
    public void nonZeroStatuscodeReachesTheCallersErrorPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Answer answer = new Answer(context);
        new BookApi(context, this).fetchChildrenBook(999, 1, "Asia/Shanghai", "zh", answer);

        answer.await();
        assertTrue(answer.onMain);
        assertNull(answer.book);
        assertEquals(Integer.valueOf(1), answer.code);
        assertEquals("书籍不存在", answer.error);
        assertEquals("书籍不存在", ShadowToast.getTextOfLatestToast());
    }
}
