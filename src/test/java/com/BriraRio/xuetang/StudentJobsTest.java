package com.BriraRio.xuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.xuetang.activity.BaseActivity;
import com.BriraRio.xuetang.activity.CompositionActivity;
import com.BriraRio.xuetang.activity.ExpandRecommendActivity;
import com.BriraRio.xuetang.activity.LearningActivity;
import com.BriraRio.xuetang.activity.RecordingActivity;
import com.BriraRio.xuetang.activity.StudentHomeworkHandInActivity;
import com.BriraRio.xuetang.activity.StudentMainActivity;
import com.BriraRio.xuetang.activity.StudentMessageListActivity;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.book.utils.AppUtils;
import com.book.utils.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Student jobs (H7-H11, H13) from the screens the role pick opens, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StudentJobsTest extends StoreTest {
    private static Activity studentHome() throws Exception {
        XtSupport.enter("xiaoming", "123456", "s");
        return Robolectric.buildActivity(StudentMainActivity.class).setup().get();
    }

    /** H7: the student home shows the child and their class; the 课程学习 card opens the term's lesson units. */
    @Test
    public void studentHomeOpensTheLessonsOfTheTerm() throws Exception {
        Activity home = studentHome();
        assertEquals("小明", ((TextView) home.findViewById(R.id.xtxuetangNameTextView)).getText().toString());
        assertEquals("二年级3班", ((TextView) home.findViewById(R.id.xtxuetangClassTextView)).getText().toString());
        ViewPager cards = (ViewPager) home.findViewById(R.id.xtxuetangViewPager);
        cards.getChildAt(0).performClick();
        final Activity learning = XtSupport.follow(home);
        assertTrue(learning instanceof LearningActivity);
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ExpandableListView units = (ExpandableListView) learning.findViewById(R.id.xtfoldpaperExpandablelListView);
                return units != null && units.getExpandableListAdapter() != null
                        && units.getExpandableListAdapter().getGroupCount() == 2;
            }
        }));
    }

    /** H7: on Wi-Fi, with 仅在wifi下下载 on as it comes, a lesson's 下载 gets its book: the row ends on 打开. */
    @Test
    public void lessonDownloadsOnWifiAndItsRowShowsOpen() throws Exception {
        Activity home = studentHome();
        ((ViewPager) home.findViewById(R.id.xtxuetangViewPager)).getChildAt(0).performClick();
        final Activity learning = XtSupport.follow(home);
        final ExpandableListView units = (ExpandableListView) learning.findViewById(R.id.xtfoldpaperExpandablelListView);
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return units.getExpandableListAdapter() != null && units.getExpandableListAdapter().getGroupCount() == 2;
            }
        }));
        assertTrue(AppUtils.isWifiConnected(learning) && ConfigPrefs.isWifiButtonOn(learning));
        units.performItemClick(units.getExpandableListAdapter().getGroupView(0, false, null, units), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View lesson = units.getExpandableListAdapter().getChildView(0, 0, false, null, units);
        lesson.findViewById(R.id.btn_lesson_download).performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = units.getExpandableListAdapter().getChildView(0, 0, false, null, units);
                return XtSupport.text(row, R.id.btn_lesson_download).equals("打开");
            }
        }));
    }

    /** The 拓展阅读 card shows the books recommended for the child's class. */
    @Test
    public void expandReadingCardShowsTheRecommendedBooks() throws Exception {
        Activity home = studentHome();
        ((ViewPager) home.findViewById(R.id.xtxuetangViewPager)).getChildAt(2).performClick();
        final Activity expand = XtSupport.follow(home);
        assertTrue(expand instanceof ExpandRecommendActivity);
        final GridView grid = (GridView) expand.findViewById(R.id.gv_recommend_defalut);
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        }));
        // the class is a second grade: the books for eight-year-olds
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("数一数", XtSupport.text(grid.getAdapter().getView(0, null, grid), R.id.img_bookname));

        // the unit picker offers the class's units: picking the first closes it and shows that unit's lesson books
        expand.findViewById(R.id.btn_unit).performClick();
        GridView units = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_unit);
        units.performItemClick(units.getAdapter().getView(0, null, units), 0, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        GridView books = (GridView) expand.findViewById(R.id.gv_recommend);
        assertEquals("小熊晚安", XtSupport.text(books.getAdapter().getView(0, null, books), R.id.img_bookname));
    }

    /** H8: the 作文 card lists the child's compositions; a written one joins the list, opens and takes praise. */
    @Test
    public void studentWritesAndPraisesAComposition() throws Exception {
        Activity home = studentHome();
        ((ViewPager) home.findViewById(R.id.xtxuetangViewPager)).getChildAt(1).performClick();
        Intent toList = XtSupport.nextStarted(home);
        Activity list = StartSupport.start(toList);
        assertTrue(list instanceof CompositionActivity);
        assertTrue(XtSupport.waitFor(XtSupport.listHas(list, R.id.lv_composition, 2)));
        list.findViewById(R.id.editcomposition).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit).performClick();
        final Activity edit = XtSupport.follow(list);
        ((EditText) edit.findViewById(R.id.et_compositionTitle)).setText("小猫");
        ((EditText) edit.findViewById(R.id.et_editcomposition)).setText("小猫爱吃鱼。");
        edit.findViewById(R.id.xttopbarExtraTextView).performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        }));

        list = StartSupport.start(toList);
        assertTrue(XtSupport.waitFor(XtSupport.listHas(list, R.id.lv_composition, 3)));
        ListView rows = (ListView) list.findViewById(R.id.lv_composition);
        assertEquals("《小猫》", XtSupport.text(rows.getAdapter().getView(0, null, rows), R.id.composition_name));
        XtSupport.clickItem(rows, 0);
        Activity browse = XtSupport.follow(list);
        final ListView comments = (ListView) browse.findViewById(R.id.lv_review);
        final View header = comments.getAdapter().getView(0, null, comments);
        assertEquals("小猫爱吃鱼。", XtSupport.text(header, R.id.tv_composition));
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XtSupport.text(header, R.id.tv_Click).equals("点赞 (0)");
            }
        }));
        header.findViewById(R.id.lv_click).performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XtSupport.text(header, R.id.tv_Click).equals("点赞 (1)");
            }
        }));

        // a new comment (sent with comment_id 0) joins the composition's comments
        header.findViewById(R.id.lv_recommend).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comment)).setText("写得真好！");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XtSupport.text(header, R.id.tv_comment).equals("评论：(1)");
            }
        }));
    }

    /** H9: from the messages the student opens the new homework, writes an answer, adds a photo whose thumbnail shows and hands it in; it shows done. */
    @Test
    public void studentHandsInHomeworkFromAMessage() throws Exception {
        Activity home = studentHome();
        ((StudentMainActivity) home).getXtActionBar().getRightButton().performClick();
        Activity messages = XtSupport.follow(home);
        assertTrue(XtSupport.waitFor(XtSupport.listHas(messages, R.id.xtstudentmessageListView, 1)));
        ListView list = (ListView) messages.findViewById(R.id.xtstudentmessageListView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("抄写生字", XtSupport.text(row, R.id.xtcellstudentmessageTxtView));
        row.findViewById(R.id.xtcellstudentmessagelistToDoTxtView).performClick();

        final Activity handIn = XtSupport.follow(messages);
        final RecyclerView items = (RecyclerView) handIn.findViewById(R.id.xthomeworkresponseRecyclerView);
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.getAdapter() != null;
            }
        }));
        RecyclerView.ViewHolder homework = items.getAdapter().createViewHolder(items, 0);
        items.getAdapter().bindViewHolder(homework, 0);
        assertEquals("抄写第二课生字表", XtSupport.text(homework.itemView, R.id.tv_homework_item_text));
        RecyclerView.ViewHolder answer = items.getAdapter().createViewHolder(items, 0);
        items.getAdapter().bindViewHolder(answer, 1);
        ((EditText) answer.itemView.findViewById(R.id.et_homework_item_text)).setText("抄好了");
        // a photo taken for the answer shows in the answer's photo grid (loaded as file:// + its path)
        handIn.findViewById(R.id.xthomeworkresponseAttachImgBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StartSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
        Intent camera = shadowOf(handIn).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(handIn).receiveResult(camera, Activity.RESULT_OK, null);
        GridView photos = (GridView) answer.itemView.findViewById(R.id.pgv_homework_item_photos);
        final ImageView thumbnail = (ImageView) photos.getAdapter().getView(0, null, photos)
                .findViewById(R.id.xtcellphotogridviewPhotoImgView);
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return thumbnail.getDrawable() instanceof BitmapDrawable;
            }
        }));
        ((StudentHomeworkHandInActivity) handIn).getXtActionBar().getRightText().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.xtalertdialogBtn1).performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return handIn.isFinishing();
            }
        }));

        Activity again = Robolectric.buildActivity(StudentMessageListActivity.class).setup().get();
        assertTrue(XtSupport.waitFor(XtSupport.listHas(again, R.id.xtstudentmessageListView, 1)));
        list = (ListView) again.findViewById(R.id.xtstudentmessageListView);
        assertEquals("已完成", XtSupport.text(list.getAdapter().getView(0, null, list), R.id.xtcellstudentmessagelistToDoTxtView));
    }

    /** The homework's details fail to load; a photo then taken for the answer is kept and the hand-in button wakes. */
    @Test
    public void studentAttachesAPhotoAfterTheHomeworkFailedToLoad() throws Exception {
        server.stop(); // a fresh stand-in: the homework not yet handed in by studentHandsInHomeworkFromAMessage
        server = StartSupport.startStore();
        server.setConfig("xt_fail", "homework_detail");
        try {
            Activity home = studentHome();
            ((StudentMainActivity) home).getXtActionBar().getRightButton().performClick();
            Activity messages = XtSupport.follow(home);
            assertTrue(XtSupport.waitFor(XtSupport.listHas(messages, R.id.xtstudentmessageListView, 1)));
            ListView list = (ListView) messages.findViewById(R.id.xtstudentmessageListView);
            list.getChildAt(0).findViewById(R.id.xtcellstudentmessagelistToDoTxtView).performClick();
            final StudentHomeworkHandInActivity handIn = (StudentHomeworkHandInActivity) XtSupport.follow(messages);
            assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "服务器繁忙".equals(ShadowToast.getTextOfLatestToast());
                }
            }));
            assertFalse(handIn.getXtActionBar().getRightText().isEnabled());

            handIn.findViewById(R.id.xthomeworkresponseAttachImgBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            StartSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
            Intent camera = shadowOf(handIn).getNextStartedActivityForResult().intent;
            shadowOf(handIn).receiveResult(camera, Activity.RESULT_OK, null);
            assertTrue(handIn.getXtActionBar().getRightText().isEnabled());
        } finally {
            server.setConfig("xt_fail", null);
        }
    }

    private static Callable<Boolean> recyclerHas(final Activity activity, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_moment);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= count;
            }
        };
    }

    private static View bind(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The student home's 班级 tab opens the class circle. */
    private static Activity classCircle(Activity home) throws Exception {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("班级");
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.xt_class_student_moment).performClick();
        Activity circle = XtSupport.follow(home);
        assertTrue(XtSupport.waitFor(recyclerHas(circle, 3)));
        return circle;
    }

    /** H10: the class circle shows the class's posts; one kept as a favourite shows under 我的 收藏. */
    @Test
    public void studentKeepsAClassCirclePost() throws Exception {
        Activity home = studentHome();
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        final RecyclerView posts = (RecyclerView) classCircle(home).findViewById(R.id.rv_moment);
        final int last = posts.getAdapter().getItemCount() - 2; // the teacher's post, the oldest, above the footer
        View post = bind(posts, last);
        assertEquals("王丽丽", XtSupport.text(post, R.id.tv_moment_name));
        post.findViewById(R.id.tv_moment_collect).performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XtSupport.text(bind(posts, last), R.id.tv_moment_collect).equals("已收藏");
            }
        }));

        tabs.setCurrentTabByTag("我的");
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.xt_me_student_collection).performClick();
        Activity kept = XtSupport.follow(home);
        assertTrue(XtSupport.waitFor(recyclerHas(kept, 2)));
        RecyclerView list = (RecyclerView) kept.findViewById(R.id.rv_moment);
        assertEquals("王丽丽", XtSupport.text(bind(list, 0), R.id.tv_moment_name));
    }

    /** The class circle's post button: the student writes a post and sends it; it heads the circle. */
    @Test
    public void studentPostsToTheClassCircleAndSeesThePostFirst() throws Exception {
        Activity home = studentHome();
        Activity circle = classCircle(home);
        ((XtActionBar) circle.findViewById(R.id.xtactionbar)).getRightButton().performClick();
        Intent toPost = XtSupport.nextStarted(circle);
        final Activity post = StartSupport.start(toPost);
        ((EditText) post.findViewById(R.id.xtpostmomentEditTxt)).setText("今天我们去植物园了。");
        ((BaseActivity) post).getXtActionBar().getRightText().performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return post.isFinishing();
            }
        }));
        shadowOf(circle).receiveResult(toPost, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        final RecyclerView posts = (RecyclerView) circle.findViewById(R.id.rv_moment);
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XtSupport.text(bind(posts, 1), R.id.tv_moment_text).equals("今天我们去植物园了。");
            }
        }));

        RecyclerView again = (RecyclerView) classCircle(home).findViewById(R.id.rv_moment);
        assertEquals("今天我们去植物园了。", XtSupport.text(bind(again, 1), R.id.tv_moment_text));
        assertEquals("小明", XtSupport.text(bind(again, 1), R.id.tv_moment_name));
    }

    /** H11: a child without a class is asked to join one from the 班级 tab, finds it by its code and joins it. */
    @Test
    public void studentWithoutAClassJoinsOneByCode() throws Exception {
        XtSupport.enter("lili", "abc123", "s");
        Activity home = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        assertEquals("暂无班级", ((TextView) home.findViewById(R.id.xtxuetangClassTextView)).getText().toString());
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Activity join = XtSupport.follow(home);
        ((EditText) join.findViewById(R.id.et_join_class_code)).setText("100002");
        join.findViewById(R.id.btn_join_class_search).performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return join.findViewById(R.id.btn_join_class).isEnabled();
            }
        }));
        assertEquals("大连市实验小学 三年级1班", XtSupport.text(join.getWindow().getDecorView(), R.id.tv_join_class_info));
        join.findViewById(R.id.btn_join_class).performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return join.isFinishing();
            }
        }));

        XtSupport.enter("lili", "abc123", "s");
        assertEquals(2, new XtUserDataControl(join).getLoginStudent().getClass_id());
    }

    /** H13: the reading page's 我的录音 lists the child's uploaded recordings. */
    @Test
    public void studentListsTheirRecordings() throws Exception {
        XtSupport.enter("xiaoming", "123456", "s");
        Activity learning = Robolectric.buildActivity(LearningActivity.class).setup().get();
        ((ViewPager) learning.findViewById(R.id.vp_learning)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View reading = ((ViewPager) learning.findViewById(R.id.vp_learning)).getChildAt(2);
        reading.findViewById(R.id.xtfoldpaperBottomTextView).performClick();
        Activity recordings = XtSupport.follow(learning);
        assertTrue(XtSupport.waitFor(XtSupport.listHas(recordings, R.id.xtmyrecordingListView, 1)));
        ListView list = (ListView) recordings.findViewById(R.id.xtmyrecordingListView);
        assertEquals("2025.03.01", XtSupport.text(list.getAdapter().getView(0, null, list), R.id.tv_recording_date));
    }

    /** H13: without an MP3 encoder a recording comes out empty; uploading it shows the store's refusal.
     *  (The recorder is instrumented so that its native library load is Robolectric's no-op, as for Android's own.) */
    @Test
    @Config(instrumentedPackages = "com.BriraRio.xuetang.recorder")
    public void anEmptyRecordingIsRefused() throws Exception {
        XtSupport.enter("xiaoming", "123456", "s");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingActivity.class)
                .putExtra("xt_intent_lesson_id", "21");
        final Activity recording = Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
        recording.findViewById(R.id.xtrecordingRecordingImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recording.findViewById(R.id.xtrecordingUploadImageButton).getVisibility() == View.VISIBLE;
            }
        }));
        recording.findViewById(R.id.xtrecordingUploadImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.xtalertdialogBtn1).performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "录音是空的，请重新录音".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }
}
