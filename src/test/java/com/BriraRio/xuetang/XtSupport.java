package com.BriraRio.xuetang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.StartSupport;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.bookstore.onlineupdate.BookstoreClient;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Logs in as the app does and waits for the store stand-in's answers on the main looper. */
public class XtSupport {

    /** BookstoreClient.login keeps the answer as the current user, as the sign-in screen does. */
    public static void login(String name, String password) {
        new BookstoreClient(RuntimeEnvironment.getApplication()).login(name, password, null, null, 0, null, 0, true);
    }

    /** Logs in and picks a role (t / s) through the role screen's request, which saves the teacher or student. */
    public static void enter(String name, String password, String role) throws Exception {
        login(name, password);
        final int[] status = {-1};
        new RequestManager(RuntimeEnvironment.getApplication(), "test").selectRole(
                new XtUserDataControl(RuntimeEnvironment.getApplication()), role,
                "" + new UserDbManager(RuntimeEnvironment.getApplication()).getCurrentUser().getUserId(),
                new BaseRequest.ResultCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        status[0] = code;
                    }
                });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status[0] != -1;
            }
        });
    }

    /** Idles the main looper until the condition holds (at most 20 s). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The next activity this one starts, once the answers it waits for have come. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The list's adapter has at least count rows. */
    public static Callable<Boolean> listHas(final Activity activity, final int listId, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(listId);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= count;
            }
        };
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks a list row as a finger does. */
    public static void clickItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Starts the next activity this one starts. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next = nextStarted(activity);
        return next == null ? null : StartSupport.start(next);
    }
}
