package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The Me page's wallet entries: cash vouchers, book-gift cards, prepaid card balance and bills. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends StoreTest {
    @Test
    public void vouchersListTheUsersCashVouchers() throws Exception {
        AccountSupport.signIn("xiaoming", "123456");
        Activity vouchers = AccountSupport.openFromMe(R.id.meVoucherLayout);
        assertTrue(vouchers instanceof VoucherActivity);

        ListView list = listWith(vouchers, R.id.list_coupon, 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("新用户代金券", text(first, R.id.tv_name));
        assertEquals("2.00元", text(first, R.id.tv_price));
    }

    @Test
    public void giftCardsListTheCardsAndOpenTheirBooks() throws Exception {
        AccountSupport.signIn("xiaoming", "123456");
        Activity cards = AccountSupport.openFromMe(R.id.meGiftCardLayout);
        assertTrue(cards instanceof GiftCardActivity);

        ListView list = listWith(cards, R.id.list_coupon, 1);
        View card = list.getAdapter().getView(0, null, list);
        assertEquals("恐龙绘本领书券", text(card, R.id.couponTitle));
        list.performItemClick(card, 0, 0);
        Activity books = StartSupport.start(shadowOf(cards).getNextStartedActivity());
        assertTrue(books instanceof GiftCardDownloadActivity);

        ListView bookList = listWith(books, R.id.list_coupon, 2);
        assertEquals("翼龙飞呀飞", text(bookList.getAdapter().getView(0, null, bookList), R.id.tv_book_title));
        assertEquals("好朋友", text(bookList.getAdapter().getView(1, null, bookList), R.id.tv_book_title));
    }

    @Test
    public void prepaidCardShowsTheBalanceAndItsBills() throws Exception {
        server.setBalance(1, "20.00");
        AccountSupport.signIn("xiaoming", "123456");
        Activity cards = AccountSupport.openFromMe(R.id.meItemPrepaidCardLayout);
        assertTrue(cards instanceof PrepaidCardActivity);

        ListView list = listWith(cards, R.id.list_coupon, 2);
        final View header = list.getAdapter().getView(0, null, list);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(header, R.id.tv_balance).equals("余额：20.00元");
            }
        }));
        list.performItemClick(header, 0, 0);
        Activity bills = StartSupport.start(shadowOf(cards).getNextStartedActivity());
        assertTrue(bills instanceof PrepaidCardBalanceActivity);

        ListView billList = listWith(bills, R.id.list_coupon, 1);
        View bill = billList.getAdapter().getView(0, null, billList);
        assertEquals("三角龙的角", text(bill, R.id.tv_name));
    }

    /** The list once it shows at least count rows (a second page load may race the first one). */
    private static ListView listWith(Activity activity, int id, final int count) throws Exception {
        final ListView list = (ListView) activity.findViewById(id);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= count;
            }
        }));
        return list;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
