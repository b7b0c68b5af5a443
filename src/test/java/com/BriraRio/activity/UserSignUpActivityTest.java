package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.BriraRio.R;
import com.BriraRio.StoreTest;
import com.BriraRio.dao.UserDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserSignUpActivityTest extends StoreTest {
    @Test
    public void registeringSavesTheNewAccountAndCloses() throws Exception {
        Activity activity = register("dudu", "secret1", "dudu@example.com");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(new UserDbManager(activity).getUserByName("dudu"));
    }

    @Test
    public void aTakenNameShowsTheServersErrorAndStays() throws Exception {
        Activity activity = register("xiaoming", "whatever", "");

        assertFalse(activity.isFinishing());
        assertEquals("用户名已被注册。", ShadowToast.getTextOfLatestToast());
    }

    private static Activity register(String name, String password, String email) throws Exception {
        Activity activity = Robolectric.buildActivity(UserSignUpActivity.class).setup().get();
        ViewGroup root = (ViewGroup) activity.getFragmentManager().findFragmentById(R.id.layout_container).getView();
        ViewGroup form = (ViewGroup) root.getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(password);
        ((EditText) form.getChildAt(2)).setText(email);
        form.getChildAt(3).performClick();
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
