package com.BriraRio.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.BriraRio.data.User;
import com.BriraRio.orm.OrmConfig;
import com.BriraRio.orm.OrmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDbManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAnyUserTheVisitorIsCurrentAndMadeOnce() {
        UserDbManager users = new UserDbManager(context);
        User visitor = users.getCurrentUser();
        assertEquals(-1, visitor.getUserId());
        assertEquals(visitor.getId(), users.getCurrentUser().getId());
        assertEquals(visitor.getId(), UserHelper.getCurrentUser(context).getId());
        assertNull(users.getLastLoginUser());
    }

    @Test
    public void userLoggedInIsCurrentAfterTheProcessRestarts() {
        UserDbManager users = new UserDbManager(context);
        int visitorId = users.getCurrentUser().getId();
        User login = new User();
        login.setUserId(42);
        login.setName("alice");
        users.updateUser(login);

        // a new process: the provider and its open database go, the file stays
        Robolectric.setupContentProvider(OrmProvider.class, OrmConfig.AUTHORITIES);
        users = new UserDbManager(context);
        User current = users.getCurrentUser();
        assertEquals(42, current.getUserId());
        assertEquals("alice", current.getName());

        // logging out (SettingFragment) makes the visitor current again
        users.switchToVisitor("1");
        assertEquals(visitorId, users.getCurrentUser().getId());
    }
}
