package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.SeriesInfo;
import com.BriraRio.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends StoreTest {
    @Test
    public void wrongPasswordIsRefusedWithTheServersErrorThenTheRightOneSavesTheUser() throws Exception {
        final Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        AccountSupport.submitPassword(signIn, "xiaoming", "wrong");
        AccountSupport.idleUntil(toastShown());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());

        AccountSupport.submitPassword(signIn, "xiaoming", "123456");
        assertTrue(AccountSupport.idleUntil(finishing(signIn)));
        assertEquals(4097, shadowOf(signIn).getResultCode());
        User user = new UserDbManager(signIn).getCurrentUser();
        assertEquals(1, user.getUserId());
        assertEquals("小明", user.getUser_truename());
        assertEquals(1, user.getVipState());
    }

    @Test
    public void smsCodeLoginSendsACodeToTheMobileAndLogsInWithIt() throws Exception {
        final Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.et_account)).setText("13900000009");
        signIn.findViewById(R.id.btn_send_invite_code).performClick();
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.smsCode("13900000009") != null;
            }
        }));

        ((EditText) signIn.findViewById(R.id.et_password)).setText(server.smsCode("13900000009"));
        signIn.findViewById(R.id.btn_login).performClick();
        assertTrue(AccountSupport.idleUntil(finishing(signIn)));
        User user = new UserDbManager(signIn).getCurrentUser();
        assertEquals("13900000009", user.getMobile());
        assertEquals(7, user.getType());
    }

    @Test
    public void thirdPartyLoginWithoutTheAppInstalledStaysOnTheSignInScreen() throws Exception {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        User before = new UserDbManager(signIn).getCurrentUser();
        assertEquals(View.GONE, signIn.findViewById(R.id.tv_wechat).getVisibility());
        assertEquals(View.GONE, signIn.findViewById(R.id.tv_qq).getVisibility());

        signIn.findViewById(R.id.tv_sina).performClick();
        AccountSupport.idleFor(300);

        assertFalse(signIn.isFinishing());
        assertNotNull(signIn.findViewById(R.id.btn_login));
        assertEquals(before.getUserId(), new UserDbManager(signIn).getCurrentUser().getUserId());
    }

    @Test
    public void educationCloudSignInComesBackWithACodeAndSignsInTheLinkedUser() throws Exception {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.tv_edu).performClick();
        Activity cloud = StartSupport.start(shadowOf(signIn).getNextStartedActivity());
        WebView page = (WebView) ((ViewGroup) cloud.findViewById(R.id.signinshecBgLayout)).getChildAt(0);
        // what the page does: the cloud's sign-in form sends the browser back to the store's page with a code
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()
                + "&username=xm_mama&password=shec123").openConnection();
        form.setInstanceFollowRedirects(false);
        String back = form.getHeaderField("Location");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back));

        assertTrue(AccountSupport.idleUntil(finishing(cloud)));
        assertEquals(4099, shadowOf(cloud).getResultCode());
        User user = new UserDbManager(cloud).getCurrentUser();
        assertEquals(1, user.getUserId());
        assertEquals(6, user.getType());

        // the store then opens the school zone of the account's school (org_id) with that school's series
        Activity zone = StartSupport.start(shadowOf(cloud).getResultIntent().setClass(cloud, SchoolAreaSeriesActivity.class));
        final GridView grid = (GridView) zone.findViewById(R.id.school_gridview);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 0 && grid.getAdapter().getItem(0) != null;
            }
        }));
        assertEquals("365夜故事", ((SeriesInfo) grid.getAdapter().getItem(0)).getName());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.tv_fast_login).performClick();
        signIn.findViewById(R.id.tv_find_pwd).performClick();
        final Activity find = StartSupport.start(shadowOf(signIn).getNextStartedActivity());
        View root = find.getWindow().getDecorView();
        ViewGroup form = (ViewGroup) StartSupport.findText(root, "确定").getParent();
        ((EditText) form.getChildAt(0)).setText("13800000002");
        StartSupport.findText(root, "获取验证码").performClick();
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.smsCode("13800000002") != null;
            }
        }));
        ((EditText) form.getChildAt(1)).setText(server.smsCode("13800000002"));
        ((EditText) form.getChildAt(3)).setText("654321");
        StartSupport.findText(root, "确定").performClick();
        assertTrue(AccountSupport.idleUntil(finishing(find)));
        assertEquals(2, AccountSupport.signIn("lili", "654321").getUserId());
    }

    static Callable<Boolean> toastShown() {
        ShadowToast.reset();
        return toastShownSinceReset();
    }

    static Callable<Boolean> toastShownSinceReset() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        };
    }

    static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
