package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends StoreTest {
    @Test
    public void meTabSignInFromTheHeaderShowsTheUserInTheHeader() throws Exception {
        ActivityController<BookStoreMainActivity> main = Robolectric.buildActivity(BookStoreMainActivity.class).setup();
        main.get().findViewById(R.id.btn_me).performClick();
        Intent toMe = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        ActivityController<UserCentreActivity> me = Robolectric.buildActivity(UserCentreActivity.class, toMe).setup();
        final TextView name = (TextView) me.get().findViewById(R.id.user_nickname);
        assertEquals("未登录", name.getText().toString());

        me.get().findViewById(R.id.user_layout).performClick();
        Intent toSignIn = shadowOf(me.get()).getNextStartedActivity();
        me.pause().stop();
        Activity signIn = StartSupport.start(toSignIn);
        assertTrue(signIn instanceof SignInActivity);
        AccountSupport.submitPassword(signIn, "xiaoming", "123456");
        AccountSupport.idleUntil(SignInTest.finishing(signIn));
        shadowOf(me.get()).receiveResult(toSignIn, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        me.restart().resume();

        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return name.getText().toString().equals("小明");
            }
        }));
        assertEquals("30天", ((TextView) me.get().findViewById(R.id.meVipDaysView)).getText().toString());
        assertEquals("1", ((TextView) me.get().findViewById(R.id.meVoucherDaysView)).getText().toString());
        assertEquals("1", ((TextView) me.get().findViewById(R.id.meGiftCardDaysView)).getText().toString());
        assertEquals("120", ((TextView) me.get().findViewById(R.id.meCreditsValueView)).getText().toString());
    }
}
