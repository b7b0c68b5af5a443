package com.BriraRio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.BriraRio.fragment.account.MeLeftListFragment;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Logging in through the sign-in screen and waiting for network answers, for the account and purchase tests. */
public class AccountSupport {

    /** Idles the main looper until the condition holds (at most 30 s); returns whether it did. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Lets pending answers arrive for a while. */
    public static void idleFor(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen a Me-page entry opens (the Me page as a logged-in user finds it). */
    public static Activity openFromMe(int entryId) throws Exception {
        Activity me = StartSupport.start(new android.content.Intent(RuntimeEnvironment.getApplication(),
                UserCentreActivity.class));
        awaitMeSignIn();
        me.findViewById(entryId).performClick();
        return StartSupport.start(shadowOf(me).getNextStartedActivity());
    }

    /** The Me page signs the user in again in the background, which for a moment leaves no user signed in: waits for it. */
    public static void awaitMeSignIn() throws Exception {
        for (Thread running : Thread.getAllStackTraces().keySet()) {
            if (running.getClass().getName().startsWith(MeLeftListFragment.class.getName() + "$")) {
                running.join(30000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the password form of a sign-in screen and taps the login button. */
    public static void submitPassword(Activity signIn, String name, String password) {
        if (signIn.findViewById(R.id.tv_find_pwd).getVisibility() != android.view.View.VISIBLE) {
            signIn.findViewById(R.id.tv_fast_login).performClick();
        }
        ((EditText) signIn.findViewById(R.id.et_account)).setText(name);
        ((EditText) signIn.findViewById(R.id.et_password)).setText(password);
        signIn.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in by password on a fresh sign-in screen and returns the user saved as current. */
    public static User signIn(String name, String password) throws Exception {
        final Activity signIn = StartSupport.start(new android.content.Intent(RuntimeEnvironment.getApplication(),
                SignInActivity.class));
        submitPassword(signIn, name, password);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return signIn.isFinishing();
            }
        });
        return new UserDbManager(signIn).getCurrentUser();
    }
}
