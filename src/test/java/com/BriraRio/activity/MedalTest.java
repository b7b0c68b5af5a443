package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedalTest extends StoreTest {
    @Test
    public void medalsScreenListsGotAndComingMedalsAndShowsOne() throws Exception {
        Activity medals = openFromMe("xiaoming", "123456", R.id.meItemDecorationLayout);
        ViewGroup sections = null;
        for (int i = 0; i < 300 && (sections == null || ((ViewGroup) sections.getChildAt(1)).getChildCount() == 0); i++) {
            idle();
            ViewGroup scroll = (ViewGroup) ((ViewGroup) medals.findViewById(R.id.layout_container)).getChildAt(0);
            sections = (ViewGroup) scroll.getChildAt(0);
        }
        // got medals, then those still to get (sections 1 and 3)
        View first = text((ViewGroup) sections.getChildAt(1), "小书虫");
        assertTrue(text((ViewGroup) sections.getChildAt(3), "分享之星") != null);

        ((View) first.getParent()).performClick();
        Activity medal = StartSupport.start(shadowOf(medals).getNextStartedActivity());
        assertEquals("小书虫", ((TextView) medal.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, medal.findViewById(R.id.shareBtn).getVisibility());
    }

    @Test
    public void sharingEarnsCreditsUpToTheDailyLimitAndTheThirdShareAMedal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new BookstoreClient(app).login("lili", "abc123", null, null, 0, null, 0, true);
        for (int i = 1; i <= 3; i++) {
            share(app, i);
            assertEquals("分享成功+5积分", ShadowToast.getTextOfLatestToast());
        }
        Intent medalIntent = shadowOf(app).getNextStartedActivity();
        share(app, 4);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        new BookstoreClient(app).login("lili", "abc123", null, null, 0, null, 0, true);
        assertEquals(40 + 3 * 5, new UserDbManager(app).getCurrentUser().getCredits());

        Activity medal = StartSupport.start(medalIntent);
        assertTrue(medal instanceof ShareMedalActivity);
        TextView content = (TextView) medal.findViewById(R.id.contentView);
        assertEquals("分享图书，获得了“分享之星”勋章", content.getText().toString());
        medal.findViewById(R.id.shareBtn).performClick();
        medal.findViewById(R.id.shareSinaView).performClick();
        idle();
        assertTrue("no Weibo client: the share ends and the screen closes", medal.isFinishing());
    }

    @Test
    public void sharingTheAppWithoutAClientEarnsNothing() throws Exception {
        Activity shareApp = openFromMe("lili", "abc123", R.id.meItemRecommendToFriendLayout);
        shareApp.findViewById(R.id.img_share_qq).performClick();
        assertEquals("未找到“QQ”应用，请您确认安装后重试", ShadowToast.getTextOfLatestToast());

        shareApp.findViewById(R.id.img_share_sina).performClick();
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shareApp).getResultCode());
        new BookstoreClient(shareApp).login("lili", "abc123", null, null, 0, null, 0, true);
        assertEquals(40, new UserDbManager(shareApp).getCurrentUser().getCredits());
    }

    @Test
    public void theShareLinkOffersThePlatformsAndStaysWhenNoneIsInstalled() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("neuchild://neuchild.app/share"));
        Activity main = Robolectric.buildActivity(BookStoreMainActivity.class, link).setup().get();
        Activity share = StartSupport.start(shadowOf(main).getNextStartedActivity());
        assertTrue(share instanceof SharePlatformActivity);

        share.findViewById(R.id.weixin).performClick();
        idle();
        assertFalse(share.isFinishing());
    }

    private static View text(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            View found = v instanceof ViewGroup ? text((ViewGroup) v, text)
                    : v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
            if (found != null) return found;
        }
        return null;
    }

    private static void share(Application app, int count) throws Exception {
        NetworkUtils.submitShare(app, "_share");
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() < count; i++) {
            idle();
        }
    }

    private static Activity openFromMe(String name, String password, int item) throws Exception {
        new BookstoreClient(RuntimeEnvironment.getApplication()).login(name, password, null, null, 0, null, 0, true);
        Activity main = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        main.findViewById(R.id.btn_me).performClick();
        Activity me = StartSupport.start(shadowOf(main).getNextStartedActivity());
        me.findViewById(item).performClick();
        return StartSupport.start(shadowOf(me).getNextStartedActivity());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
