package com.bookstore.onlineupdate;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.BriraRio.StoreTest;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.BindModel;
import com.BriraRio.data.Goods;
import com.BriraRio.data.Recommend;
import com.BriraRio.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The merged BookstoreClient (httpclient + org.json) against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreClientTest extends StoreTest {
    @Test
    public void loginAnswerBecomesTheCurrentUser() {
        Context context = RuntimeEnvironment.getApplication();
        BaseModel answer = new BookstoreClient(context).login("xiaoming", "123456", null, null, 0, null, 0, true);

        assertEquals("0", answer.getStatuscode());
        User user = new UserDbManager(context).getCurrentUser();
        assertEquals(1, user.getUserId());
        assertEquals("xiaoming", user.getName());
        assertEquals("小明", user.getUser_truename());
        assertEquals("VIP until +30 days", 1, user.getVipState());
        assertEquals(120, user.getCredits());
    }

    @Test
    public void wrongPasswordKeepsTheServersErrorAndTheGuest() {
        Context context = RuntimeEnvironment.getApplication();
        BaseModel answer = new BookstoreClient(context).login("xiaoming", "nope", null, null, 0, null, 0, true);

        assertEquals("2", answer.getStatuscode());
        assertEquals("用户名或密码错误", answer.getError());
        assertEquals(-1, new UserDbManager(context).getCurrentUser().getUserId());
    }

    @Test
    public void recommendationsParseIntoGroupsOfGoods() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("key_param_limit", "4");
        params.put("key_param_time_zone", "Asia/Shanghai");
        params.put("age", "99");
        params.put("user", "1");
        List<Recommend> groups = new ArrayList<Recommend>();
        BaseModel answer = new BookstoreClient(RuntimeEnvironment.getApplication()).loadRecommendations(groups, params);

        assertEquals("0", answer.getStatuscode());
        assertEquals(3, groups.size());
        assertEquals("恐龙世界", groups.get(0).getName());
        List<Goods> goods = groups.get(0).getGoodsList();
        assertEquals(4, goods.size());
        assertEquals("霸王龙来了", goods.get(0).getName());
        assertEquals("bundle", goods.get(3).getType());
        assertEquals("a bundle's own id is its bundle id", 1, goods.get(3).getBundle_id());
    }

    /** Binding a mobile with migration sets the account's password, sent as a path segment: one with '#' reaches
     *  the server whole, so the user signs in with it afterwards. */
    @Test
    public void bindingAMobileWithAPasswordContainingAHashKeepsTheWholePassword() {
        Context context = RuntimeEnvironment.getApplication();
        BookstoreClient client = new BookstoreClient(context);
        assertEquals("0", client.login("dada", "pass333", null, null, 0, null, 0, true).getStatuscode());
        assertEquals("0", client.sendMessage("13700000033", "3", "1").getStatuscode());

        BindModel bound = client.bindMobile("13700000033", "3", server.smsCode("13700000033"), "0", "ab#123", false);

        assertEquals(bound.getError(), "0", bound.getStatuscode());
        BaseModel again = client.login("dada", "ab#123", null, null, 0, null, 0, true);
        assertEquals("signs in with the whole password: " + again.getError(), "0", again.getStatuscode());
        assertEquals("13700000033", new UserDbManager(context).getCurrentUser().getMobile());
    }
}
