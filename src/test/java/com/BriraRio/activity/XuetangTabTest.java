package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.xuetang.XtSupport;
import com.BriraRio.xuetang.activity.SearchCityActivity;
import com.BriraRio.xuetang.activity.StudentMainActivity;
import com.BriraRio.xuetang.activity.SwitchSchoolActivity;
import com.BriraRio.xuetang.data.CityInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** H1: from the main screen's 学堂 tab to the role screen, and what picking a role does. */
@RunWith(RobolectricTestRunner.class)
public class XuetangTabTest extends StoreTest {
    /** The role screen the 学堂 tab opens, for the user then logged in (after the main screen, which greets a user). */
    private static Activity roleScreen(String user, String password) throws Exception {
        Activity main = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        main.findViewById(R.id.btn_xuetang).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(XuetangRoleActivity.class.getName(), next.getComponent().getClassName());
        if (user != null) {
            XtSupport.login(user, password);
        }
        return StartSupport.start(next);
    }

    @Test
    public void xuetangTabOpensTheRoleScreen() throws Exception {
        Activity role = roleScreen(null, null);
        assertTrue(role.findViewById(R.id.xtselectroleTeacherImageView).isShown());
        assertTrue(role.findViewById(R.id.xtselectroleStudentImageView).isShown());
    }

    @Test
    public void aParentWithAStudentEntersTheStudentHome() throws Exception {
        Activity role = roleScreen("xiaoming", "123456");
        role.findViewById(R.id.xtselectroleStudentImageView).performClick();
        Intent next = XtSupport.nextStarted(role);
        assertEquals(StudentMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("小明", new XtUserDataControl(role).getLoginStudent().getName());
    }

    @Test
    public void withoutALocationTheNewTeacherPicksTheCityFromTheList() throws Exception {
        System.clearProperty("amap.location");
        Activity role = roleScreen("xiaoming", "123456");
        role.findViewById(R.id.xtselectroleTeacherImageView).performClick();
        final Activity cities = XtSupport.follow(role);
        assertTrue(cities instanceof SearchCityActivity);
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) cities.findViewById(R.id.country_lvcountry);
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        }));
        ListView list = (ListView) cities.findViewById(R.id.country_lvcountry);
        XtSupport.clickItem(list, 2);
        Intent next = XtSupport.nextStarted(cities);
        assertEquals(SwitchSchoolActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("沈阳", ((CityInfo) next.getSerializableExtra("xt_intent_choose_city")).getCity_name());
    }

    @Test
    public void anAccountWithoutABoundPhoneIsToldToBindOne() throws Exception {
        Activity role = roleScreen("dada", "pass333");
        role.findViewById(R.id.xtselectroleTeacherImageView).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未绑定"));
        assertTrue(role.findViewById(R.id.xtselectroleTeacherImageView).isEnabled());
    }
}
