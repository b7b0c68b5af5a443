package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.dao.UserDbManager;
import com.book.utils.NetworkUtils;
import com.bookstore.onlineupdate.BookstoreClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest extends StoreTest {
    @Test
    public void creditsScreenShowsTheBalanceTheHistoryAndTheShop() throws Exception {
        Activity credits = openFromMe("xiaoming", "123456", R.id.meCreditsLayout);
        assertEquals("当前积分 120", ((TextView) credits.findViewById(R.id.tv_credits)).getText().toString());

        credits.findViewById(R.id.user_credits_detail).performClick();
        Activity detail = StartSupport.start(shadowOf(credits).getNextStartedActivity());
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        for (int i = 0; i < 300 && list.getAdapter().getCount() == 0; i++) {
            idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("签到奖励", ((TextView) newest.findViewById(R.id.tv_descriptiion)).getText().toString());
        assertEquals("+20积分", ((TextView) newest.findViewById(R.id.tv_range)).getText().toString());

        credits.findViewById(R.id.user_credits_shop).performClick();
        Activity shop = StartSupport.start(shadowOf(credits).getNextStartedActivity());
        WebView web = (WebView) ((ViewGroup) shop.findViewById(R.id.containerView)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("web/scoreshopnew/index.html?top=0&bot=0&left=0&right=0&userid=1&version=5.2.8"));
    }

    @Test
    public void dailySignInEarnsCreditsAndEveryThirdDayALotteryDraw() throws Exception {
        Activity lottery = openFromMe("lili", "abc123", R.id.img_sign_lottery_my_phone);
        TextView status = (TextView) find(lottery, TextView.class, "今日");
        assertTrue(status.getText().toString().startsWith("今日未签到，已连续签到2天"));

        Button sign = (Button) find(lottery, Button.class, "签到");
        sign.performClick();
        find(lottery, TextView.class, "今日已签到");
        assertTrue(ShadowToast.showedToast("签到成功，获得5积分"));
        assertTrue(status.getText().toString().startsWith("今日已签到，已连续签到3天"));
        assertTrue(!sign.isEnabled());

        Button draw = (Button) find(lottery, Button.class, "抽奖");
        assertTrue(draw.isEnabled());
        draw.performClick();
        for (int i = 0; i < 300 && !ShadowToast.showedToast("恭喜获得10积分"); i++) {
            idle();
        }
        assertTrue(ShadowToast.showedToast("恭喜获得10积分"));

        new BookstoreClient(lottery).login("lili", "abc123", null, null, 0, null, 0, true);
        assertEquals(40 + 5 + 10, new UserDbManager(lottery).getCurrentUser().getCredits());
    }

    @Test
    public void signInPageListsTheMissionsAndTheReminderComesAtEight() throws Exception {
        new BookstoreClient(RuntimeEnvironment.getApplication()).login("lili", "abc123", null, null, 0, null, 0, true);
        Callable<Boolean> shared = SignInTest.toastShown();
        NetworkUtils.submitShare(RuntimeEnvironment.getApplication(), "_share");
        assertTrue(AccountSupport.idleUntil(shared));
        Activity lottery = openFromMe("lili", "abc123", R.id.img_sign_lottery_my_phone);
        assertTrue("shared today", missionRow(lottery, R.string.sign_lottery_go_share).findViewById(R.id.img_to_finish).isSelected());
        assertFalse("no review today", missionRow(lottery, R.string.sign_lottery_write_comment).findViewById(R.id.img_to_finish).isSelected());
        missionRow(lottery, R.string.sign_lottery_write_comment).findViewById(R.id.img_to_finish).performClick();
        assertEquals(BookShelfAndCloudActivity.class.getName(), shadowOf(lottery).getNextStartedActivity().getComponent().getClassName());

        View reminder = missionRow(lottery, R.string.sign_lottery_sign_reminder).findViewById(R.id.img_select_timed_reminder);
        reminder.performClick();
        assertTrue(reminder.isSelected());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) lottery.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        alarms.fireAlarm(alarm); // 20:00 has come
        idle();
        NotificationManager notifications = (NotificationManager) lottery.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("别忘了每天都要签到哦~",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
    }

    private static View missionRow(Activity lottery, int name) throws Exception {
        return (View) StartSupport.waitForText(lottery.getWindow().getDecorView(), lottery.getString(name)).getParent();
    }

    private static Activity openFromMe(String name, String password, int item) throws Exception {
        new BookstoreClient(RuntimeEnvironment.getApplication()).login(name, password, null, null, 0, null, 0, true);
        Activity main = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        main.findViewById(R.id.btn_me).performClick();
        Activity me = StartSupport.start(shadowOf(main).getNextStartedActivity());
        idle();
        me.findViewById(item).performClick();
        return StartSupport.start(shadowOf(me).getNextStartedActivity());
    }

    /** The first view of the type whose text starts with the given text, once it is there. */
    private static View find(Activity activity, Class<?> type, String text) throws Exception {
        for (int i = 0; i < 50; i++) {
            View v = find(activity.getWindow().getDecorView(), type, text);
            if (v != null) return v;
            idle();
        }
        return null;
    }

    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && ((TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
