package com.BriraRio.xuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.activity.XuetangRoleActivity;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.xuetang.activity.AssignHomeworkActivity;
import com.BriraRio.xuetang.activity.CreateClassSucceedActivity;
import com.BriraRio.xuetang.activity.TeacherAddClassActivity;
import com.BriraRio.xuetang.activity.TeacherChangeNameActivity;
import com.BriraRio.xuetang.activity.TeacherMainActivity;
import com.BriraRio.xuetang.activity.TeacherMessageListActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Teacher jobs (H2-H6, H12) from the screens the role pick opens, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest extends StoreTest {
    @AfterClass
    public static void clearLocation() {
        System.clearProperty("amap.location");
    }

    /** H2: a new teacher located in 沈阳 picks a school there, a class, gives a name and gets the class code. */
    @Test
    public void newTeacherCreatesAClassInASchoolOfTheirCity() throws Exception {
        System.setProperty("amap.location", "41.80,123.43,沈阳市");
        XtSupport.login("xiaoming", "123456");
        Activity role = Robolectric.buildActivity(XuetangRoleActivity.class).setup().get();
        role.findViewById(R.id.xtselectroleTeacherImageView).performClick();
        Activity schools = XtSupport.follow(role);
        assertTrue(XtSupport.waitFor(XtSupport.listHas(schools, R.id.lv_school, 1)));
        ListView list = (ListView) schools.findViewById(R.id.lv_school);
        assertEquals("沈阳市育才小学", XtSupport.text(list.getAdapter().getView(0, null, list), R.id.title));
        XtSupport.clickItem(list, 0);

        Activity pickClass = XtSupport.follow(schools);
        pickClass.findViewById(R.id.btn_create_class).performClick();
        Activity info = XtSupport.follow(pickClass);
        ((EditText) info.findViewById(R.id.et_teacher_name)).setText("李老师");
        info.findViewById(R.id.btn_input_info_finish).performClick();
        Activity done = XtSupport.follow(info);

        assertTrue(done instanceof CreateClassSucceedActivity);
        assertEquals("300004", ((TextView) done.findViewById(R.id.tv_succeed_create)).getText().toString());
        assertEquals(3, new XtUserDataControl(done).getLoginTeacher().getSch_id());
        assertEquals("李老师", new XtUserDataControl(done).getLoginTeacher().getName());
    }

    /** H3: the teacher assigns homework to a class; it heads the list and the class shows who has not handed it in. */
    @Test
    public void teacherAssignsHomeworkAndFollowsWhoHandedItIn() throws Exception {
        XtSupport.enter("lili", "abc123", "t");
        Activity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        assertTrue(XtSupport.waitFor(XtSupport.listHas(main, R.id.xteverydayListView, 2)));
        main.findViewById(R.id.xteverydayCommitImgBtn).performClick();

        final Activity assign = XtSupport.follow(main);
        assertTrue(assign instanceof AssignHomeworkActivity);
        XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LinearLayout) assign.findViewById(R.id.ll_homework_classes)).getChildCount() == 2;
            }
        });
        ((CheckBox) ((LinearLayout) assign.findViewById(R.id.ll_homework_classes)).getChildAt(0)).setChecked(true);
        ((EditText) assign.findViewById(R.id.et_homework_title)).setText("背古诗");
        ((EditText) assign.findViewById(R.id.et_homework_content)).setText("背诵《村居》");
        ((AssignHomeworkActivity) assign).getXtActionBar().getRightText().performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return assign.isFinishing();
            }
        }));

        main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        assertTrue(XtSupport.waitFor(XtSupport.listHas(main, R.id.xteverydayListView, 3)));
        ListView list = (ListView) main.findViewById(R.id.xteverydayListView);
        assertEquals("背古诗", XtSupport.text(list.getAdapter().getView(0, null, list), R.id.xtcelleverydayTitleTxtView));
        XtSupport.clickItem(list, 0);
        final Activity status = XtSupport.follow(main);
        assertTrue(XtSupport.waitFor(XtSupport.listHas(status, R.id.xthomeworksubmissionstatusListView, 4)));
        ListView students = (ListView) status.findViewById(R.id.xthomeworksubmissionstatusListView);
        assertEquals("未提交（2人）", XtSupport.text(students.getAdapter().getView(1, null, students),
                R.id.xtcellhomeworkdetailstudentlistNameTxtView));
    }

    /** A homework's delete button asks first: 取消 keeps the homework, also at the store; 确定 deletes it. */
    @Test
    public void teacherDeletesHomeworkOnlyWhenConfirmed() throws Exception {
        XtSupport.enter("lili", "abc123", "t");
        Activity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        assertTrue(XtSupport.waitFor(XtSupport.listHas(main, R.id.xteverydayListView, 2)));
        final List<String> before = homeworkTitles(main);
        answerDelete(main, "取消");
        final Activity again = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        assertTrue(XtSupport.waitFor(XtSupport.listHas(again, R.id.xteverydayListView, 1)));
        assertEquals("取消 keeps it at the store", before, homeworkTitles(again));
        assertEquals("取消 keeps it listed", before, homeworkTitles(main));

        answerDelete(again, "确定");
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return homeworkTitles(again).equals(before.subList(1, before.size()));
            }
        }));
        Activity after = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        assertTrue(XtSupport.waitFor(XtSupport.listHas(after, R.id.xteverydayListView, before.size() - 1)));
        assertEquals(before.subList(1, before.size()), homeworkTitles(after));
    }

    private static List<String> homeworkTitles(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.xteverydayListView);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(XtSupport.text(list.getAdapter().getView(i, null, list), R.id.xtcelleverydayTitleTxtView));
        }
        return titles;
    }

    /** Taps the first homework's delete button and the confirmation's button with that text. */
    private static void answerDelete(Activity main, String answer) {
        ListView list = (ListView) main.findViewById(R.id.xteverydayListView);
        list.getChildAt(0).findViewById(R.id.xtcelleverydayDelBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StartSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), answer).performClick();
    }

    private static Activity teacherHome(String tab) throws Exception {
        return teacherHome("lili", "abc123", tab);
    }

    private static Activity teacherHome(String name, String password, String tab) throws Exception {
        XtSupport.enter(name, password, "t");
        Activity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** H4: the teacher closes a class to new students in its settings; its code then finds no class to join. */
    @Test
    public void teacherClosesAClassToNewStudents() throws Exception {
        Activity main = teacherHome("班级");
        main.findViewById(R.id.ll_class_setting).performClick();
        final Activity settings = XtSupport.follow(main);
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return registerImage(settings) == R.drawable.xt_img_tiggle_teacher_setting_on;
            }
        }));
        settings.findViewById(R.id.img_register_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return registerImage(settings) == R.drawable.xt_img_tiggle_teacher_setting_off;
            }
        }));

        final int[] found = {-1};
        XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (found[0] == -1) {
                    new RequestManager(settings, "test").findClassByCode(new ClassInfo(), "100001",
                            new BaseRequest.ResultCallback() {
                                @Override
                                public void onResult(int status, String message) {
                                    found[0] = status;
                                }
                            });
                    found[0] = -2;
                }
                return found[0] >= 0;
            }
        });
        assertEquals("closed: the store answers 2 (marked 0x1000)", 0x1002, found[0]);
    }

    /** A teacher with no class yet opens the class settings: no class page, and the add button starts adding one. */
    @Test
    public void teacherWithoutClassesOpensClassSettingsAndCanAddOne() throws Exception {
        Activity main = teacherHome("tongtong", "tong555", "班级");
        main.findViewById(R.id.ll_class_setting).performClick();
        final Activity settings = XtSupport.follow(main);
        final ViewPager pager = (ViewPager) settings.findViewById(R.id.xthomeworkdetailtabpagerViewPager);
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        }));
        assertEquals(0, pager.getAdapter().getCount());
        settings.findViewById(R.id.xthomeworkdetailtabpagerAddImgView).performClick();
        assertEquals(TeacherAddClassActivity.class.getName(), XtSupport.nextStarted(settings).getComponent().getClassName());
    }

    private static int registerImage(Activity settings) {
        ImageView toggle = (ImageView) settings.findViewById(R.id.img_register_setting);
        return toggle == null || toggle.getDrawable() == null ? 0 : shadowOf(toggle.getDrawable()).getCreatedFromResId();
    }

    /** H5: the teacher renames themself under 我的; the store keeps the new name. */
    @Test
    public void teacherChangesTheirName() throws Exception {
        Activity main = teacherHome("我的");
        assertEquals("王丽丽", ((TextView) main.findViewById(R.id.tv_teacher_name)).getText().toString());
        main.findViewById(R.id.ll_teacher_change_name).performClick();
        final Activity rename = XtSupport.follow(main);
        ((EditText) rename.findViewById(R.id.tv_teachername)).setText("王老师");
        ((TeacherChangeNameActivity) rename).getXtActionBar().getRightButton().performClick();
        assertTrue(XtSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rename.isFinishing();
            }
        }));

        XtSupport.enter("lili", "abc123", "t");
        assertEquals("王老师", new XtUserDataControl(rename).getLoginTeacher().getName());
    }

    /** H6: a new message shows a dot; opening it shows its text and marks it read at the store. */
    @Test
    public void teacherReadsAMessage() throws Exception {
        XtSupport.enter("lili", "abc123", "t");
        Activity list = Robolectric.buildActivity(TeacherMessageListActivity.class).setup().get();
        assertTrue(XtSupport.waitFor(XtSupport.listHas(list, R.id.xtteachermessageListView, 1)));
        ListView messages = (ListView) list.findViewById(R.id.xtteachermessageListView);
        View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("小红交作业了", XtSupport.text(row, R.id.xtcellteachermessageTxtView));
        assertTrue(row.findViewById(R.id.xtcellteachermessageNewImgView).getVisibility() == View.VISIBLE);
        XtSupport.clickItem(messages, 0);
        Intent detail = XtSupport.nextStarted(list);
        assertEquals("小红提交了作业《朗读课文》", detail.getStringExtra("xt_intent_message_text"));

        final Activity again = Robolectric.buildActivity(TeacherMessageListActivity.class).setup().get();
        assertTrue(XtSupport.waitFor(XtSupport.listHas(again, R.id.xtteachermessageListView, 1)));
        messages = (ListView) again.findViewById(R.id.xtteachermessageListView);
        assertEquals(View.INVISIBLE, messages.getAdapter().getView(0, null, messages)
                .findViewById(R.id.xtcellteachermessageNewImgView).getVisibility());
    }

    /** H12: from all students of a class the teacher opens one and sees that student's compositions. */
    @Test
    public void teacherViewsAStudentsCompositions() throws Exception {
        Activity main = teacherHome("班级");
        main.findViewById(R.id.tv_show_all_student).performClick();
        Activity students = XtSupport.follow(main);
        assertTrue(XtSupport.waitFor(XtSupport.listHas(students, R.id.lv_allStudent, 2)));
        ListView list = (ListView) students.findViewById(R.id.lv_allStudent);
        XtSupport.clickItem(list, 0);
        Activity detail = XtSupport.follow(students);
        assertEquals("1 小明", ((TextView) detail.findViewById(R.id.tv_student_name)).getText().toString());
        detail.findViewById(R.id.ll_composition).performClick();
        Activity compositions = XtSupport.follow(detail);
        assertTrue(XtSupport.waitFor(XtSupport.listHas(compositions, R.id.lv_composition, 2)));
    }
}
