package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.data.ChatModel;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.book.utils.AppUtils;
import com.daldaro.app.MainApplication;
import com.solvolix.net.RequestParams;
import com.solvolix.net.UpdateService;
import com.solvolix.net.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The Me page's account screens: profile, bound phone, password, settings, customer service. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StoreTest {
    @Test
    public void nicknameEditedFromTheProfileIsSavedOnTheServer() throws Exception {
        AccountSupport.signIn("lili", "abc123");
        Activity profile = AccountSupport.openFromMe(R.id.user_layout);
        assertTrue(profile instanceof UserInformationActivity);
        assertEquals("LV1小树苗", ((TextView) profile.findViewById(R.id.tv_level)).getText().toString());
        profile.findViewById(R.id.ll_nickname).performClick();
        final Activity edit = StartSupport.start(shadowOf(profile).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("丽丽公主");
        edit.findViewById(R.id.btn_finish).performClick();
        assertTrue(AccountSupport.idleUntil(SignInTest.finishing(edit)));

        assertEquals("丽丽公主", new UserDbManager(edit).getCurrentUser().getUser_truename());
        assertEquals("丽丽公主", AccountSupport.signIn("lili", "abc123").getUser_truename());
    }

    @Test
    public void photoAvatarAndHeaddressChosenInTheProfileShowAfterSigningInAgain() throws Exception {
        AccountSupport.signIn("lili", "abc123");
        Activity profile = AccountSupport.openFromMe(R.id.user_layout);
        profile.findViewById(R.id.ll_header).performClick();
        final Activity edit = StartSupport.start(shadowOf(profile).getNextStartedActivity());
        ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.ll_header)).getChildAt(3)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.xtdialogselectphotoTake).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // the avatar preview (the last row's first cell) shows the photo at once
        final ImageView preview = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.ll_header))
                .getChildAt(3)).getChildAt(0)).getChildAt(0);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = preview.getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 48;
            }
        }));
        ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.ll_fiara)).getChildAt(0)).getChildAt(2).performClick();
        edit.findViewById(R.id.btn_finish).performClick();
        assertTrue(AccountSupport.idleUntil(SignInTest.finishing(edit)));

        AccountSupport.signIn("lili", "abc123");
        Activity me = StartSupport.start(new Intent(edit, UserCentreActivity.class));
        final ViewGroup avatar = (ViewGroup) me.findViewById(R.id.avatarView);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = ((ImageView) avatar.getChildAt(0)).getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 48;
            }
        }));
        assertEquals(R.drawable.img_headdress_1, shadowOf(((ImageView) avatar.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsInAfterwards() throws Exception {
        final Activity change = fromSecurity("mimi", "mimi444", "修改密码");
        List<EditText> fields = edits(change.findViewById(R.id.layout_container));
        fields.get(1).setText("mimi444");
        fields.get(2).setText("newpass9");
        button(change, "确定").performClick();
        assertTrue(AccountSupport.idleUntil(SignInTest.finishing(change)));

        assertEquals(4, AccountSupport.signIn("mimi", "newpass9").getUserId());
    }

    @Test
    public void boundPhoneIsChangedByCodesToTheOldAndTheNewNumberAfterAWrongCodeIsRefused() throws Exception {
        Activity first = fromSecurity("lili", "abc123", "更换手机号");
        assertTrue(first instanceof ChangePhoneFirstStepPhoneActivity);
        String code = sendCode(first, "13800000002");
        ((EditText) first.findViewById(R.id.et_checkcode)).setText("000000");
        first.findViewById(R.id.btn_next_step).performClick();
        assertTrue(AccountSupport.idleUntil(SignInTest.toastShown()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) first.findViewById(R.id.et_checkcode)).setText(code);
        first.findViewById(R.id.btn_next_step).performClick();
        assertTrue(AccountSupport.idleUntil(SignInTest.finishing(first)));

        final Activity second = StartSupport.start(shadowOf(first).getNextStartedActivity());
        ((EditText) second.findViewById(R.id.et_phone)).setText("13900000012");
        ((EditText) second.findViewById(R.id.et_checkcode)).setText(sendCode(second, "13900000012"));
        second.findViewById(R.id.btn_next_step).performClick();
        assertTrue(AccountSupport.idleUntil(SignInTest.finishing(second)));

        assertEquals("13900000012", AccountSupport.signIn("lili", "abc123").getMobile());
    }

    /** Signs in and opens what the profile's security screen's button of that text opens. */
    private static Activity fromSecurity(String name, String password, String text) throws Exception {
        AccountSupport.signIn(name, password);
        Activity profile = AccountSupport.openFromMe(R.id.user_layout);
        profile.findViewById(R.id.layout_security).performClick();
        Activity security = StartSupport.start(shadowOf(profile).getNextStartedActivity());
        button(security, text).performClick();
        return StartSupport.start(shadowOf(security).getNextStartedActivity());
    }

    /** Taps the screen's get-code button and returns the code the mobile receives. */
    private static String sendCode(Activity activity, final String mobile) throws Exception {
        activity.findViewById(R.id.btn_checkcode).performClick();
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.smsCode(mobile) != null;
            }
        }));
        return server.smsCode(mobile);
    }

    @Test
    public void bindingAPhoneBeforePayingForVipSavesTheMobile() throws Exception {
        AccountSupport.signIn("dada", "pass333");
        Activity vip = AccountSupport.openFromMe(R.id.meVipReadLayout);
        AccountSupport.idleFor(1500);
        vip.findViewById(R.id.vippayActivateBtn).performClick();
        final Activity bind = StartSupport.start(shadowOf(vip).getNextStartedActivity());
        assertTrue(bind instanceof UserBindingPhoneActivity);

        ((EditText) bind.findViewById(R.id.et_phone)).setText("13700000003");
        bind.findViewById(R.id.btn_checkcode).performClick();
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.smsCode("13700000003") != null;
            }
        }));
        ((EditText) bind.findViewById(R.id.et_checkcode)).setText(server.smsCode("13700000003"));
        bind.findViewById(R.id.btn_pwd_submit).performClick();
        assertTrue(AccountSupport.idleUntil(SignInTest.finishing(bind)));

        assertEquals("13700000003", AccountSupport.signIn("dada", "pass333").getMobile());
    }

    @Test
    public void loggingOutInSettingsLeavesAGuest() throws Exception {
        AccountSupport.signIn("xiaoming", "123456");
        Activity settings = AccountSupport.openFromMe(R.id.meItemSettingLayout);
        assertTrue(settings instanceof SettingActivity);
        button(settings, "退出登录").performClick();

        assertTrue(settings.isFinishing());
        User user = new UserDbManager(settings).getCurrentUser();
        assertTrue(AppUtils.isGuest(settings, user));
        assertTrue(!AppUtils.isLoggedIn(settings));
    }

    @Test
    public void customerServiceShowsTheConversationAndSendsAMessage() throws Exception {
        AccountSupport.signIn("xiaoming", "123456");
        Activity chat = AccountSupport.openFromMe(R.id.meItemFeedbackLayout);
        assertTrue(chat instanceof FeedbackActivity);
        final ListView list = (ListView) chat.findViewById(R.id.listview);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return contents(list).contains("在书架的“已购”里点下载即可。");
            }
        }));
        assertEquals("请问怎么下载已购的书？", contents(list).get(contents(list).size() - 2));

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("谢谢！");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<String> c = contents(list);
                return c.get(c.size() - 1).equals("谢谢！");
            }
        }));

        // a message the user writes from another device (a second later) shows at the 5-minute refresh
        AccountSupport.idleFor(1000);
        assertTrue(post(Urls.SEND_FEEDBACK_URL, RequestParams.buildContentParams("换了手机也能看吗？",
                new UserDbManager(chat).getCurrentUser().getUserId())).contains("\"statuscode\":\"0\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return contents(list).contains("换了手机也能看吗？");
            }
        }));

        // the page stops and resumes (the user went to another app): still one header, still the messages
        ActivityController<?> page = ReflectionHelpers.getField(shadowOf(chat), "controller");
        page.pause().stop().restart().start().resume();
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return contents(list).contains("换了手机也能看吗？") && contents(list).contains("谢谢！");
            }
        }));
        assertEquals(1, list.getHeaderViewsCount());

        // reopened, the conversation still has the user's first message beside the service's greeting
        final ListView again = (ListView) AccountSupport.openFromMe(R.id.meItemFeedbackLayout).findViewById(R.id.listview);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return contents(again).contains("谢谢！");
            }
        }));
        assertTrue(contents(again).contains("请问怎么下载已购的书？"));
    }

    @Test
    public void customerServiceGreetsAUserWhoHasNotWrittenYet() throws Exception {
        AccountSupport.signIn("lili", "abc123");
        Activity chat = AccountSupport.openFromMe(R.id.meItemFeedbackLayout);
        final ListView list = (ListView) chat.findViewById(R.id.listview);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        }));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals(1, ((ChatModel) list.getAdapter().getItem(list.getHeaderViewsCount())).getIsTwoDisensionCode());
    }

    @Test
    public void aboutUsShowsWhatIsNewAndOpensTheFaq() throws Exception {
        Activity about = AccountSupport.openFromMe(R.id.meItemAboutLayout);
        assertTrue(about instanceof AboutUsActivity);
        final TextView whatIsNew = (TextView) about.findViewById(R.id.whatIsNewView);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return whatIsNew.getText().toString().equals("修复了一些问题");
            }
        }));

        ListView menu = (ListView) about.findViewById(R.id.list_aboutus);
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        Activity faq = StartSupport.start(shadowOf(about).getNextStartedActivity());
        assertTrue(faq instanceof FaqActivity);
        List<View> webs = new ArrayList<View>();
        collect(faq.getWindow().getDecorView(), WebView.class, webs);
        assertEquals("http://files.example/downloads/faq.html", shadowOf((WebView) webs.get(0)).getLastLoadedUrl());
    }

    @Test
    public void aboutsUpdateItemFetchesTheNewVersionForTheInstaller() throws Exception {
        ServiceController<UpdateService> updateService = firstStartFindsTheNewerVersion();
        final Activity about = AccountSupport.openFromMe(R.id.meItemAboutLayout);
        AlertDialog offer = offerFromAbout(about, updateService);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("the checking dialog is gone", shown instanceof ProgressDialog && shown.isShowing());
        }

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AccountSupport.idleFor(100);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.ACTION_START_DOWNLOAD, download.getIntExtra(UpdateService.EXTRA_ACTION, -1));
        updateService.withIntent(download).startCommand(0, 3);
        final Intent[] installer = new Intent[1];
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                installer[0] = shadowOf(about).getNextStartedActivity();
                return installer[0] != null;
            }
        }));
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue(installer[0].getData().getPath().endsWith("NeuChild_5.3.0.apk"));
        assertTrue(new File(installer[0].getData().getPath()).length() > 0);
    }

    @Test
    public void forcedUpdateCannotBeDeclined() throws Exception {
        assertUpdateForcedBy("5.3");
    }

    @Test
    public void minimumVersionWithATwoDigitPartAboveTheAppsIsForced() throws Exception {
        assertUpdateForcedBy("5.10"); // above the app's 5.2.8, though not as a decimal
    }

    /** With the given minimum version the About page's update offer has no 以后再说 and stays on Back. */
    private static void assertUpdateForcedBy(String minimum) throws Exception {
        server.setConfig("update_minversion", minimum);
        try {
            ServiceController<UpdateService> updateService = firstStartFindsTheNewerVersion();
            AlertDialog offer = offerFromAbout(AccountSupport.openFromMe(R.id.meItemAboutLayout), updateService);
            assertFalse(offer.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
            offer.onBackPressed();
            assertTrue(offer.isShowing());
        } finally {
            server.setConfig("update_minversion", "5.0");
        }
    }

    /** The update check of the app's first start, on wifi: it finds the newer version. */
    private static ServiceController<UpdateService> firstStartFindsTheNewerVersion() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        ServiceController<UpdateService> updateService = Robolectric.buildService(UpdateService.class,
                new Intent().putExtra(UpdateService.EXTRA_GET_INFO_WITH_DOWNLOAD, false)).create().startCommand(0, 1);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((MainApplication) app).getToken() != null;
            }
        }));
        return updateService;
    }

    /** About's update item checks again and offers the newer version. */
    private static AlertDialog offerFromAbout(Activity about, ServiceController<UpdateService> updateService) throws Exception {
        ListView menu = (ListView) about.findViewById(R.id.list_aboutus);
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        updateService.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        AlertDialog offer = StartSupport.waitForAlertDialog("发现新版本 5.3.0");
        assertNotNull(offer);
        return offer;
    }

    private static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private static List<String> contents(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            out.add(((TextView) item.findViewById(R.id.tv_chatcontent)).getText().toString());
        }
        return out;
    }

    /** Posts the parameters as a form to the store stand-in, as the app's requests do; returns the answer. */
    private static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(p.getKey()).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static View button(Activity activity, String text) {
        List<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, text,
                View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static List<EditText> edits(View root) {
        List<EditText> out = new ArrayList<EditText>();
        if (root instanceof EditText) {
            out.add((EditText) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(edits(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
