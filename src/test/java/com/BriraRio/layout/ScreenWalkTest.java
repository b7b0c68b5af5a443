package com.BriraRio.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.activity.BookShelfAndCloudActivity;
import com.BriraRio.activity.DiscoveryActivity;
import com.BriraRio.activity.FeedbackActivity;
import com.BriraRio.activity.ProgramActivity;
import com.BriraRio.activity.RecommendDetailActivity;
import com.BriraRio.activity.SeriesDetailActivity;
import com.BriraRio.activity.ShareAppActivity;
import com.BriraRio.activity.SignInActivity;
import com.BriraRio.activity.TaskActivity;
import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.activity.VoucherActivity;
import com.BriraRio.activity.XuetangRoleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens a user reaches by touch from the start, on a phone of 360 by 740 dp: each is opened by a touch at
 * the middle of its control, and no control or text on it may be 0 px or off the screen. Pictures of the screens
 * go to target/walk/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-mdpi")
public class ScreenWalkTest extends StoreTest {
    private final List<String> faults = new ArrayList<String>();

    @Test
    public void everyScreenWithinThreeTouchesOfTheStartIsUsable() throws Exception {
        Activity main = StartSupport.followUntilSettled(StartSupport.launch(), 12000);
        look(main, "store");
        look(touch(main, main.findViewById(R.id.cbrpProgramRecyclerView), ProgramActivity.class), "program");
        look(touch(main, text(main, "霸王龙来了"), BookDetailActivity.class), "book");
        look(touch(main, main.findViewById(R.id.cover_flow), RecommendDetailActivity.class), "banner");
        for (String tab : new String[] {"免费", "VIP", "分类"}) {
            look(touch(main, text(main, tab), main.getClass()), "store-" + tab);
        }
        look(touch(main, main.findViewById(R.id.avatarView), SeriesDetailActivity.class), "series");
        Activity task = touch(main, main.findViewById(R.id.absTaskBtn), TaskActivity.class);
        look(task, "task");
        look(touch(task, ((ViewGroup) task.findViewById(R.id.realtabs)).getChildAt(3), SignInActivity.class), "task-sign-in");
        look(touch(main, main.findViewById(R.id.btn_shelf), BookShelfAndCloudActivity.class), "shelf");
        look(touch(main, main.findViewById(R.id.btn_discovery), DiscoveryActivity.class), "discovery");
        Activity xuetang = touch(main, main.findViewById(R.id.btn_xuetang), XuetangRoleActivity.class);
        look(xuetang, "xuetang");
        touch(xuetang, xuetang.findViewById(R.id.xtselectroleTeacherImageView), XuetangRoleActivity.class);
        look(xuetang, "xuetang-teacher");
        assertTrue("a touch on the teacher picture asks to sign in first", !shown().isEmpty());
        Activity me = touch(main, main.findViewById(R.id.btn_me), UserCentreActivity.class);
        look(me, "me");
        look(touch(me, me.findViewById(R.id.user_layout), SignInActivity.class), "me-sign-in");
        look(touch(me, me.findViewById(R.id.meVoucherLayout), VoucherActivity.class), "me-voucher");
        look(touch(me, me.findViewById(R.id.meItemRecommendToFriendLayout), ShareAppActivity.class), "me-share");
        look(touch(me, me.findViewById(R.id.meItemFeedbackLayout), FeedbackActivity.class), "me-feedback");
        assertTrue(faults.toString(), faults.isEmpty());
    }

    private View text(Activity activity, String text) throws Exception {
        return StartSupport.waitForText(activity.getWindow().getDecorView(), text);
    }

    /** Touches the middle of the control and returns the screen it opens (or the same one), which must be of the type. */
    private Activity touch(Activity activity, View control, Class<? extends Activity> expected) throws Exception {
        int[] at = new int[2];
        control.getLocationOnScreen(at);
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = null;
        for (int i = 0; i < 20 && next == null && expected != activity.getClass(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }
        Activity opened = next != null ? StartSupport.start(next) : activity;
        assertEquals("a touch on " + name(control), expected, opened.getClass());
        return opened;
    }

    private List<Dialog> shown() {
        List<Dialog> dialogs = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    private void look(Activity activity, String name) throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        List<View> windows = new ArrayList<View>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : shown()) {
            windows.add(dialog.getWindow().getDecorView());
        }
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            check(root, root, name);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("target/walk").mkdirs();
            FileOutputStream out = new FileOutputStream("target/walk/" + name + (i > 0 ? "-dialog" + i : "") + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }

    /** Each shown control or text under the view must have a size and lie on the window, unless a list or pager scrolls it away. */
    private void check(View root, View view, String screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int[] rootAt = new int[2];
        root.getLocationOnScreen(rootAt);
        int left = at[0] - rootAt[0];
        int top = at[1] - rootAt[1];
        boolean across = left < 0 || left + view.getWidth() > root.getWidth();
        boolean down = top + view.getHeight() / 2 < 0 || top + view.getHeight() / 2 > root.getHeight();
        if ((across || down) && scrolledAway(view, across)) {
            return;
        }
        if (view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(screen + ": " + name(view) + " is 0 px");
            } else if (across || down) {
                faults.add(screen + ": " + name(view) + " is off the screen at " + left + "," + top);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(root, ((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    private static boolean scrolledAway(View view, boolean across) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof ViewPager || parent instanceof HorizontalScrollView || parent instanceof RecyclerView
                    && ((RecyclerView) parent).canScrollHorizontally(1) | ((RecyclerView) parent).canScrollHorizontally(-1)) {
                return true;
            }
            if (!across && (parent instanceof AbsListView || parent instanceof ScrollView || parent instanceof RecyclerView)) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        String id = "";
        try {
            id = view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (Exception e) {
            // an id made in code
        }
        return view.getClass().getSimpleName() + id + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
    }
}
