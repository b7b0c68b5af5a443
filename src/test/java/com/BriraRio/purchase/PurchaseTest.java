package com.BriraRio.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.activity.AccountSupport;
import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.User;
import com.bookstore.onlineupdate.BookstoreClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import storeserver.StoreServer;

/** Buying a paid book as the book detail screen does: BuyHelper asks the store how the user can pay. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static StoreServer server;

    @BeforeClass
    public static void startStore() throws Exception {
        server = StartSupport.startStore();
    }

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @AfterClass
    public static void stopStore() {
        server.stop();
    }

    @Test
    public void withoutBalanceThePaymentServiceLeavesTheBookUnpaid() throws Exception {
        Activity detail = buy("lili", "abc123", 2);
        final Dialog modes = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, modes.findViewById(R.id.linear_buy_mode_2).getVisibility());

        modes.findViewById(R.id.linear_buy_mode_4).performClick();
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != modes;
            }
        }));

        assertEquals(-8, new BookstoreClient(detail).queryPaymentCredits(2, "2", null, null, null).getState());
        assertNull(new BookDao(detail).getDownloadQueueByBookId(2));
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

    /** Logs in, loads the book as the detail screen does and taps buy; returns once the pay-mode dialog shows. */
    private static Activity buy(String name, String password, int bookId) throws Exception {
        User user = AccountSupport.signIn(name, password);
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        new BookstoreClient(detail).syncBookDetail(bookId, user.getUserId());
        Book book = new BookDao(detail).getBookWithSeries(bookId);
        assertNotNull(book);
        ShadowDialog.reset();
        new BuyHelper(detail, book, null).buyFromDetail();
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.linear_buy_mode_4) != null;
            }
        }));
        return detail;
    }
}
