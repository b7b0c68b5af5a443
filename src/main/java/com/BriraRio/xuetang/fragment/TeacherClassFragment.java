/*
 * Shows the teacher's class menu with four rows: class moments, all students, class affairs and
 * class settings, plus an unread badge. On a pad each tap highlights its row, hides that row's
 * arrow while showing the other three, and swaps the detail pane through getCallback. setupViews
 * starts the pad with the student list selected. On a phone each tap starts a separate activity,
 * naming the fragment to host in the fragment_name extra. A parent can push the badge number
 * through updateBadgeCount once setupViews has created the badge.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.utils.AppUtils;
import com.BriraRio.xuetang.activity.AllStudentListActivity;
import com.BriraRio.xuetang.activity.ClassMomentActivity;
import com.BriraRio.xuetang.activity.TeacherClassSettingActivity;
import com.BriraRio.xuetang.activity.TeacherClassThingsActivity;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.MomentNewsNum;
import com.BriraRio.xuetang.view.BadgeView;

/**
 * 教师班级管理Fragment
 */
public class TeacherClassFragment extends SplitScreenFragment {


    /**
     * Created in setupViews, not in bindViews; updateBadgeCount needs it to exist.
     */
    private BadgeView badgeView;
    private MomentNewsNum newsNum;
    private View badgeAnchorView;

    private LinearLayout llClassMoment;
    private LinearLayout llAllStudent;
    private TextView tvShowAllStudent;
    private LinearLayout llClassThing;
    private LinearLayout llClassSetting;

    private ImageView imgGoMoment;
    private ImageView imgGoBjsz;
    private ImageView imgGoBjsw;
    private ImageView imgGoHmc;

    private TeacherMenuClickListener clickListener;

    /**
     * Row background for the selected entry on pads; normalColor is used for the other rows.
     */
    private int selectedColor;
    private int normalColor;

    @Override
    public String getPageName() {
        return "教师端班级模块";
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_teacher_class, container, false);
    }

    @Override
    public void bindViews(View fragmentView) {
        selectedColor = getResources().getColor(R.color.xt_album_teacher_divider_pad);
        normalColor = getResources().getColor(R.color.white);
        llClassMoment = (LinearLayout) fragmentView.findViewById(R.id.ll_class_moment);
        llAllStudent = (LinearLayout) fragmentView.findViewById(R.id.ll_all_student);
        tvShowAllStudent = (TextView) fragmentView.findViewById(R.id.tv_show_all_student);
        llClassThing = (LinearLayout) fragmentView.findViewById(R.id.ll_class_thing);
        llClassSetting = (LinearLayout) fragmentView.findViewById(R.id.ll_class_setting);
        imgGoBjsz = (ImageView) fragmentView.findViewById(R.id.img_go_bjsz);
        imgGoBjsw = (ImageView) fragmentView.findViewById(R.id.img_go_bjsw);
        imgGoHmc = (ImageView) fragmentView.findViewById(R.id.img_go_hmc);
        imgGoMoment = (ImageView) fragmentView.findViewById(R.id.img_go_moment);
        badgeAnchorView = fragmentView.findViewById(R.id.badgeVieiw);

    }

    public void updateBadgeCount(int mBadgeCount) {
        // Zero or negative counts hide the badge, 1 to 99 show the number, and 100 or more show
        // "99+"; for example, 150 shows "99+".
        if (mBadgeCount < 1) {
            badgeView.setVisibility(View.INVISIBLE);
        } else if (mBadgeCount < 100) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(mBadgeCount);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount("99+");
        }
    }

    @Override
    public void setupViews(View fragmentView) {
        newsNum = new MomentNewsNum();
        clickListener = new TeacherMenuClickListener();
        // On pads the student list is preselected just as a tap on it would do: its row is
        // highlighted, imgGoHmc is hidden, and the pane opens with source 3.
        if (AppUtils.isPad(getActivity())) {
            imgGoMoment.setVisibility(View.VISIBLE);
            imgGoBjsz.setVisibility(View.VISIBLE);
            imgGoBjsw.setVisibility(View.VISIBLE);
            imgGoHmc.setVisibility(View.GONE);

            llAllStudent.setBackgroundColor(selectedColor);
            Bundle bundle = new Bundle();
            bundle.putInt("xt_intent_student_list_from_which", 3);
            getCallback().replaceFragment(ClassTabFragment2.class.getName(), bundle);
        }


        llClassMoment.setOnClickListener(clickListener);
        // The student entry listens on its text view, not on the llAllStudent row.
        tvShowAllStudent.setOnClickListener(clickListener);
        llClassThing.setOnClickListener(clickListener);
        llClassSetting.setOnClickListener(clickListener);


        // The badge attaches to badgeAnchorView, is centred vertically and is offset 30 from the
        // left.
        badgeView = new BadgeView(getActivity());
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setTargetView(badgeAnchorView);
        badgeView.setBadgeGravity(Gravity.CENTER_VERTICAL);
        badgeView.setBadgeMargin(30, 0, 0, 0);

    }


    /**
     * 教师端菜单点击处理类
     */
    class TeacherMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A fresh bundle for each tap, filled only by the cases that need arguments. The
            // class-affairs and settings panes get null instead.
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.ll_class_moment:
                    /**
                     * 两种带参数的跳转
                     */
                    AppUtils.recordClick(getActivity());
                    // The moment page receives the teacher role under the role key, on both pads
                    // and phones.
                    bundle.putSerializable("xt_intent_role_type", UserRole.TEACHER);
                    if (AppUtils.isPad(getActivity())) {
                        imgGoMoment.setVisibility(View.GONE);
                        imgGoBjsz.setVisibility(View.VISIBLE);
                        imgGoBjsw.setVisibility(View.VISIBLE);
                        imgGoHmc.setVisibility(View.VISIBLE);

                        llClassMoment.setBackgroundColor(selectedColor);
                        llAllStudent.setBackgroundColor(normalColor);
                        llClassThing.setBackgroundColor(normalColor);
                        llClassSetting.setBackgroundColor(normalColor);
                        getCallback().replaceFragment(ClassMomentFragment.class.getName(), bundle);

                    } else {
                        Intent momentIntent = new Intent(getActivity(), ClassMomentActivity.class);
                        momentIntent.putExtra("fragment_name", ClassMomentFragment.class.getName());
                        momentIntent.putExtras(bundle);
                        startActivity(momentIntent);
                        // Half a second after the moment activity starts, the badge is hidden with
                        // GONE. On pads the badge stays as it is.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                badgeView.setVisibility(View.GONE);
                            }
                        }, 500);
                    }

                    break;
                case R.id.tv_show_all_student:
                    AppUtils.recordClick(getActivity());
                    // Source 3 is passed both to the pad pane and to the phone list activity.
                    bundle.putInt("xt_intent_student_list_from_which", 3);
                    if (AppUtils.isPad(getActivity())) {
                        imgGoMoment.setVisibility(View.VISIBLE);
                        imgGoBjsz.setVisibility(View.VISIBLE);
                        imgGoBjsw.setVisibility(View.VISIBLE);
                        imgGoHmc.setVisibility(View.GONE);

                        llClassMoment.setBackgroundColor(normalColor);
                        llAllStudent.setBackgroundColor(selectedColor);
                        llClassThing.setBackgroundColor(normalColor);
                        llClassSetting.setBackgroundColor(normalColor);
                        getCallback().replaceFragment(ClassTabFragment2.class.getName(), bundle);
                    } else {

                        Intent studentListIntent = new Intent(getActivity(), AllStudentListActivity.class);
                        studentListIntent.putExtra("fragment_name", StudentListFragment.class.getName());
                        studentListIntent.putExtras(bundle);
                        startActivity(studentListIntent);

                    }
                    break;
                case R.id.ll_class_thing:
                    AppUtils.recordClick(getActivity());

                    if (AppUtils.isPad(getActivity())) {
                        imgGoMoment.setVisibility(View.VISIBLE);
                        imgGoBjsz.setVisibility(View.VISIBLE);
                        imgGoBjsw.setVisibility(View.GONE);
                        imgGoHmc.setVisibility(View.VISIBLE);

                        llClassMoment.setBackgroundColor(normalColor);
                        llAllStudent.setBackgroundColor(normalColor);
                        llClassThing.setBackgroundColor(selectedColor);
                        llClassSetting.setBackgroundColor(normalColor);
                        // The class-affairs screen differs by device: pads load
                        // HomeworkDetailFragment2 into the pane, while phones host
                        // ClassThingFragment in an activity.
                        getCallback().replaceFragment(HomeworkDetailFragment2.class.getName(), null);

                    } else {
                        Intent thingsIntent = new Intent(getActivity(), TeacherClassThingsActivity.class);
                        thingsIntent.putExtra("fragment_name", ClassThingFragment.class.getName());
                        startActivity(thingsIntent);

                    }
                    break;
                case R.id.ll_class_setting:
                    AppUtils.recordClick(getActivity());
                    if (AppUtils.isPad(getActivity())) {
                        imgGoMoment.setVisibility(View.VISIBLE);
                        imgGoBjsz.setVisibility(View.GONE);
                        imgGoBjsw.setVisibility(View.VISIBLE);
                        imgGoHmc.setVisibility(View.VISIBLE);

                        llClassMoment.setBackgroundColor(normalColor);
                        llAllStudent.setBackgroundColor(normalColor);
                        llClassThing.setBackgroundColor(normalColor);
                        llClassSetting.setBackgroundColor(selectedColor);
                        // Pads show the class tabs, with one settings page per class. Phones host
                        // a single ClassSettingFragment in its own activity.
                        getCallback().replaceFragment(ClassTabFragment.class.getName(), null);
                    } else {
                        Intent classSettingIntent = new Intent(getActivity(), TeacherClassSettingActivity.class);
                        classSettingIntent.putExtra("fragment_name", ClassSettingFragment.class.getName());
                        startActivity(classSettingIntent);

                    }
                    break;
            }
        }
    }

}
