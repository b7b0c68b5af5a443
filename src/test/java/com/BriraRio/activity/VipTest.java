package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.dao.UserDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VipTest extends StoreTest {
    @Test
    public void vipPageListsThePlansAndPayingAnswersUnpaid() throws Exception {
        AccountSupport.signIn("lili", "abc123");
        final Activity vip = AccountSupport.openFromMe(R.id.meVipReadLayout);
        final List<String> texts = new ArrayList<String>();
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                texts.clear();
                RecyclerView list = (RecyclerView) vip.findViewById(R.id.vippayRecyclerView);
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
                    list.getAdapter().bindViewHolder(holder, i);
                    collectTexts((ViewGroup) holder.itemView, texts);
                }
                return texts.contains("微信支付");
            }
        }));
        assertTrue(texts.toString(), texts.contains("VIP 30天  18元  15元"));
        assertTrue(texts.toString(), texts.contains("VIP 90天 (送7天)  48元  40元"));
        assertTrue(texts.toString(), texts.contains("VIP 365天 (送30天)  168元  128元"));

        ShadowToast.reset();
        vip.findViewById(R.id.vippayActivateBtn).performClick();
        assertTrue(AccountSupport.idleUntil(SignInTest.toastShownSinceReset()));

        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(2, new UserDbManager(vip).getCurrentUser().getVipState());
        assertEquals(null, shadowOf(vip).getNextStartedActivity());
    }

    @Test
    public void purchaseHistoryFromTheVipMenuListsEarlierPlans() throws Exception {
        Activity history = fromVipMenu(R.id.menuvippayHistoryTxtView);
        assertTrue(history instanceof VipPurchaseHistoryActivity);

        final ListView list = (ListView) history.findViewById(R.id.vippurchasehistoryListView);
        assertTrue(AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("购买VIP 30天", ((TextView) first.findViewById(R.id.cellvippurchasehistoryDaysView)).getText().toString());
        assertEquals("15.00", ((TextView) first.findViewById(R.id.cellvippurchasehistoryPriceView)).getText().toString());
    }

    @Test
    public void rulesFromTheVipMenuOpenTheRulesPage() throws Exception {
        Activity rules = fromVipMenu(R.id.menuvippayRegulationTxtView);
        assertTrue(rules instanceof WebViewCmmnPopupActivity);
        assertEquals(rules.getString(R.string.vip_read_regulation), ((TextView) rules.findViewById(R.id.tv_use_title)).getText().toString());
        WebView web = (WebView) ((ViewGroup) rules.findViewById(R.id.webviewcmmnBgLayout)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/vip_use_rule.html"));
        rules.findViewById(R.id.vipagreementBackBtn).performClick();
        assertTrue(rules.isFinishing());
    }

    /** The screen an item of the VIP page's menu opens, for xiaoming. */
    private static Activity fromVipMenu(int item) throws Exception {
        AccountSupport.signIn("xiaoming", "123456");
        Activity vip = AccountSupport.openFromMe(R.id.meVipReadLayout);
        vip.findViewById(R.id.vippayHamburgImgBtn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        return StartSupport.start(shadowOf(vip).getNextStartedActivity());
    }

    static void collectTexts(ViewGroup group, List<String> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            } else if (v instanceof ViewGroup) {
                collectTexts((ViewGroup) v, out);
            }
        }
    }
}
