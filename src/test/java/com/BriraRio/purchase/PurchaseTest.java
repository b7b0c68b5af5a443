package com.BriraRio.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.activity.AccountSupport;
import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.activity.ProgramActivity;
import com.BriraRio.activity.ProgramPurchaseAllActivity;
import com.BriraRio.activity.StoreDetailTest;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.User;
import com.BriraRio.epubreader.EpubReaderActivity;
import com.book.utils.ConfigPrefs;
import com.bookstore.onlineupdate.BookstoreClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Buying a paid book as the book detail screen does: BuyHelper asks the store how the user can pay; a library member's
 *  book comes by the VIP/library download instead. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends StoreTest {
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void withoutBalanceThePaymentServiceLeavesTheBookUnpaid() throws Exception {
        Activity detail = buy("lili", "abc123", 2);
        Dialog modes = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, modes.findViewById(R.id.linear_buy_mode_2).getVisibility());
        alipay(modes);

        assertEquals(-8, new BookstoreClient(detail).queryPaymentCredits(2, "2", null, null, null).getState());
        assertNull(new BookDao(detail).getDownloadQueueByBookId(2));

        // the programme's 打包购买 of its bundle the same way: the order names the bundle, not its free book 1, and gives nothing
        ConfigPrefs.recordLaunchTime(detail); // today's welcome page was seen already
        Activity program = Robolectric.buildActivity(ProgramActivity.class, StoreDetailTest.firstProgram()).setup().get();
        final View purchaseAll = program.findViewById(R.id.programPurchaseAllView);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return purchaseAll.isShown();
            }
        }));
        purchaseAll.performClick();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            AccountSupport.idleFor(100);
            next = shadowOf(program).getNextStartedActivity();
        }
        assertEquals(ProgramPurchaseAllActivity.class.getName(), next.getComponent().getClassName());
        final Activity bundle = StartSupport.start(next);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) bundle.findViewById(R.id.btn_price)).getText().toString().equals("6.00");
            }
        }));
        ShadowDialog.reset();
        bundle.findViewById(R.id.btn_load).performClick();
        alipay(payModes());
        assertEquals(-8, new BookstoreClient(detail).queryPaymentCredits(2, "1", null, null, null).getState());
    }

    @Test
    public void aBalanceSetByTheTestPaysForTheBookAndStartsItsDownload() throws Exception {
        server.setBalance(3, "8.00");
        final Activity detail = buy("dada", "pass333", 4);
        Dialog modes = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, modes.findViewById(R.id.linear_buy_mode_2).getVisibility());

        ShadowToast.reset();
        modes.findViewById(R.id.linear_buy_mode_2).performClick();
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return new BookDao(detail).getDownloadQueueByBookId(4) != null;
            }
        }));

        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new BookstoreClient(detail).queryPaymentCredits(3, "4", null, null, null).getState());
        assertEquals("4.00", new BookstoreClient(detail).fetchBalance(java.util.Collections.singletonMap("user", "3")).balance);
    }

    @Test
    public void aVoucherTakesItsValueOffAndTheBalancePaysTheRest() throws Exception {
        server.setBalance(2, "3.00");
        final Activity detail = buy("lili", "abc123", 10);
        Dialog modes = ShadowDialog.getLatestDialog();
        assertEquals("the balance alone does not cover 6.00", View.GONE, modes.findViewById(R.id.linear_buy_mode_2).getVisibility());

        modes.findViewById(R.id.linear_buy_mode_1).performClick();
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return new BookDao(detail).getDownloadQueueByBookId(10) != null;
            }
        }));
        assertEquals(0, new BookstoreClient(detail).queryPaymentCredits(2, "10", null, null, null).getState());
        assertEquals("0.00", new BookstoreClient(detail).fetchBalance(java.util.Collections.singletonMap("user", "2")).balance);

        // 好朋友 has no series; once downloaded, its detail page's 打开 opens the epub reader
        Activity page = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(detail, BookDetailActivity.class).putExtra("book_id", 10)).setup().get();
        final TextView button = (TextView) page.findViewById(R.id.btn_download);
        final String open = page.getString(R.string.str_btn_open);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return button.getText().toString().equals(open);
            }
        }));
        assertEquals("its discount ends in 3 days", "打折最后3天", ((TextView) page.findViewById(R.id.deadlineView)).getText().toString());
        button.performClick();
        assertEquals(EpubReaderActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLibraryMemberGetsALibraryBookWithoutPaying() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0", new BookstoreClient(app).loginByLibrary(4, "2100100001", "card01", "1", false, null).getStatuscode());
        Activity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(app, BookDetailActivity.class).putExtra("book_id", 2)).setup().get();
        TextView button = (TextView) detail.findViewById(R.id.btn_download);
        for (int i = 0; i < 300 && !button.getText().toString().equals(detail.getString(R.string.get)); i++) {
            AccountSupport.idleFor(100);
        }
        assertEquals("a library book is got, not bought", detail.getString(R.string.get), button.getText().toString());
        button.performClick();
        DownloadQueue queue = null;
        for (int i = 0; i < 300 && (queue == null || queue.getState() != 5); i++) {
            AccountSupport.idleFor(100);
            queue = new BookDao(app).getDownloadQueueByBookId(2);
        }
        assertEquals("downloaded", 5, queue.getState());
        assertEquals("on the shelf", 1, new BookDao(app).getBookById(2).getBooshelfBook());
    }

    /** Logs in, loads the book as the detail screen does and taps buy; returns once the pay-mode dialog shows. */
    private static Activity buy(String name, String password, int bookId) throws Exception {
        User user = AccountSupport.signIn(name, password);
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        new BookstoreClient(detail).syncBookDetail(bookId, user.getUserId());
        Book book = new BookDao(detail).getBookWithSeries(bookId);
        assertNotNull(book);
        ShadowDialog.reset();
        new BuyHelper(detail, book, null).buyFromDetail();
        payModes();
        return detail;
    }

    /** The pay-mode dialog, once it shows. */
    private static Dialog payModes() throws Exception {
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.linear_buy_mode_4) != null;
            }
        }));
        return ShadowDialog.getLatestDialog();
    }

    /** Pays with Alipay, whose stand-in never pays, and waits for the app's answer to that. */
    private static void alipay(final Dialog modes) throws Exception {
        modes.findViewById(R.id.linear_buy_mode_4).performClick();
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != modes;
            }
        }));
    }
}
