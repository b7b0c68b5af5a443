package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.adapter.TaskAdapter;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.NewbieTask;
import com.bookstore.onlineupdate.BookstoreClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest extends StoreTest {
    @Test
    public void claimingANewbieBonusRaisesCreditsAndStaysClaimed() throws Exception {
        BookstoreClient client = new BookstoreClient(RuntimeEnvironment.getApplication());
        client.login("xiaoming", "123456", null, null, 0, null, 0, true);
        Activity task = openTasks();
        List<NewbieTask> newbie = showTab(task, "新手");
        NewbieTask profile = newbie.get(1);
        assertEquals("完善资料", profile.getTitle());
        assertEquals(NewbieTask.TASK_STATUS_BONUS, profile.getState());
        ((TaskAdapter.TaskViewHolder) list(task, "新手").findViewHolderForAdapterPosition(1)).bgImage.performClick();
        for (int i = 0; i < 300 && !NewbieTask.TASK_STATUS_DONE.equals(profile.getState()); i++) {
            idle();
        }
        assertEquals(NewbieTask.TASK_STATUS_DONE, profile.getState());

        client.login("xiaoming", "123456", null, null, 0, null, 0, true);
        assertEquals(120 + 20, new UserDbManager(task).getCurrentUser().getCredits());
        assertEquals(NewbieTask.TASK_STATUS_DONE, showTab(openTasks(), "新手").get(1).getState());
    }

    @Test
    public void theDailyWelcomeCardLeadsToTheTaskCentre() throws Exception {
        new BookstoreClient(RuntimeEnvironment.getApplication()).login("xiaoming", "123456", null, null, 0, null, 0, true);
        Activity main = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            idle();
            next = shadowOf(main).getNextStartedActivity();
        }
        Activity welcome = StartSupport.start(next);
        assertTrue(welcome instanceof WelcomeActivity);
        assertEquals("30", ((TextView) welcome.findViewById(R.id.daysTxtView)).getText().toString());
        Button button = (Button) welcome.findViewById(R.id.button);
        assertEquals("还有7天VIP未领取", button.getText().toString());

        button.performClick();
        Activity task = StartSupport.start(shadowOf(welcome).getNextStartedActivity());
        List<NewbieTask> daily = showTab(task, "每日");
        assertEquals("每日签到", daily.get(0).getTitle());
        assertFalse(daily.get(0).isComplete());
    }

    @Test
    public void aGuestStartsOnTheNewbieTabAndMustSignInForTheOthers() throws Exception {
        new UserDbManager(RuntimeEnvironment.getApplication()).logoutAll();
        Activity task = openTasks();
        assertEquals("新手", ((TabHost) task.findViewById(android.R.id.tabhost)).getCurrentTabTag());

        tab(task, "每日").performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void achievementTabListsTheAchievements() throws Exception {
        new BookstoreClient(RuntimeEnvironment.getApplication()).login("xiaoming", "123456", null, null, 0, null, 0, true);
        Activity task = openTasks();
        List<NewbieTask> achievements = showTab(task, "成就");
        assertEquals("签到达人", achievements.get(0).getTitle());
        RecyclerView list = list(task, "成就");
        TaskAdapter.TaskViewHolder first = (TaskAdapter.TaskViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("0/7", first.descriptionView.getText().toString());
        assertTrue("the cell fits its column", first.bgImage.getWidth() <= list.getWidth() / 3);
    }

    private static Activity openTasks() throws Exception {
        Activity main = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        main.findViewById(R.id.absTaskBtn).performClick();
        Activity task = StartSupport.start(shadowOf(main).getNextStartedActivity());
        assertTrue(task instanceof TaskActivity);
        return task;
    }

    @SuppressWarnings("unchecked")
    private static List<NewbieTask> showTab(Activity task, String name) throws Exception {
        tab(task, name).performClick();
        RecyclerView list = null;
        for (int i = 0; i < 300 && (list == null || list.getAdapter() == null || list.getChildCount() < 2); i++) {
            idle();
            list = list(task, name);
        }
        return ((TaskAdapter<NewbieTask>) list.getAdapter()).getTasks();
    }

    private static RecyclerView list(Activity task, String name) {
        android.app.Fragment shown = task.getFragmentManager().findFragmentByTag(name);
        View view = shown == null ? null : shown.getView();
        return view == null ? null : (RecyclerView) view.findViewById(R.id.fntListView);
    }

    private static View tab(Activity task, String name) {
        ViewGroup tabs = (ViewGroup) task.findViewById(R.id.realtabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (name.equals(tabs.getChildAt(i).getTag())) return tabs.getChildAt(i);
        }
        throw new AssertionError("no tab " + name);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
