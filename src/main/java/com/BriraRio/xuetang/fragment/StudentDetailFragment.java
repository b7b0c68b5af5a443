/*
 * Shows one student's details and lets a teacher open that student's recordings, compositions,
 * homework and album, or delete the student. The student comes from the "xt_intent_student_info"
 * argument. bindViews looks up the views, and setupViews creates the shared click listener and the
 * RequestManager, then fills in the name, class, gender, age and avatar.
 * StudentDetailClickListener dispatches by view id. On large screens, homework and album open as
 * fragments through the split-screen callback; on small screens they start activities.
 * onDestroyView hands teardown to the request manager.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.customerview.CircleImageView;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.activity.AlbumActivity;
import com.BriraRio.xuetang.activity.CompositionActivity;
import com.BriraRio.xuetang.activity.MyRecordingActivity;
import com.BriraRio.xuetang.activity.StudentHomeworkListActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.Gender;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.StudentInfo;

public class StudentDetailFragment extends SplitScreenFragment {
    /**
     * 学生姓名
     */
    private TextView nameText;

    /**
     * 班级
     */
    private TextView classText;

    /**
     * 性别
     */
    private ImageView sexImage;

    /**
     * 学生年龄
     */
    private TextView ageText;

    /**
     * 头像
     */
    private CircleImageView avatarImage;

    /**
     * 录音
     */
    private LinearLayout recordLayout;

    /**
     * 作文
     */
    private LinearLayout compositionLayout;

    /**
     * 作业
     */
    private LinearLayout homeworkLayout;

    /**
     * 相册
     */
    private LinearLayout albumLayout;

    /**
     * 删除该学生
     */
    private LinearLayout deleteLayout;

    /**
     * 存储学生信息
     */
    private StudentInfo student;

    /**
     * 请求控制类
     */
    private RequestManager controller;

    /**
     * 所有按钮的点击监听器
     */
    private StudentDetailClickListener clickListener;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the inflated view is returned and the caller adds it to the
        // container.
        return inflater.inflate(R.layout.xt_fragment_teacher_student_details, container, false);
    }

    @Override
    public void bindViews(View rootView) {
        // 初始化TextView
        nameText = (TextView) rootView.findViewById(R.id.tv_student_name);
        classText = (TextView) rootView.findViewById(R.id.tv_student_class);
        sexImage = (ImageView) rootView.findViewById(R.id.img_student_sex);
        ageText = (TextView) rootView.findViewById(R.id.tv_student_age);
        // 头像
        avatarImage = (CircleImageView) rootView.findViewById(R.id.img_student_ico);
        // 初始化按钮布局
        recordLayout = (LinearLayout) rootView.findViewById(R.id.ll_record);
        compositionLayout = (LinearLayout) rootView.findViewById(R.id.ll_composition);
        homeworkLayout = (LinearLayout) rootView.findViewById(R.id.ll_homework);
        albumLayout = (LinearLayout) rootView.findViewById(R.id.ll_album);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_delete_student);
    }

    /**
     * 设置点击监听事件
     */
    private void setListeners() {
        recordLayout.setOnClickListener(clickListener);
        compositionLayout.setOnClickListener(clickListener);
        homeworkLayout.setOnClickListener(clickListener);
        albumLayout.setOnClickListener(clickListener);
        deleteLayout.setOnClickListener(clickListener);
    }

    @Override
    public void setupViews(View rootView) {
        // 设置点击监听器
        clickListener = new StudentDetailClickListener();
        // Must follow the creation of clickListener on the line above; otherwise every button gets
        // a null listener.
        setListeners();
        // 初始化请求控制类
        controller = new RequestManager(getActivity(), this);
        // 获取学生信息
        student = (StudentInfo) getArguments().getSerializable("xt_intent_student_info");
        CommonUtils.setAvatarBorder(getActivity(), avatarImage);
        // The title is set only on large screens, and only when an action bar exists.
        if (AppUtils.isLargeScreen(getActivity())) {
            if (getXtActionBar() != null) {
                getXtActionBar().setTitle("学生详情");
            }
        }
        if (student != null) {
            CommonUtils.setAvatarBorder(getActivity(), avatarImage);
            // 判断学生性别并加载头像
            if (student.getGender() == Gender.BOY.getValue()) {
                sexImage.setImageResource(R.drawable.xt_img_student_info_sex_male);
                avatarImage.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                // 加载头像
                ImageLoader2.getInstance().displayImage(student.getIco(), avatarImage, ImageLoader2.ImageType.XT_AVATAR_BOY);
            } else {
                sexImage.setImageResource(R.drawable.xt_img_student_info_sex_female);
                avatarImage.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
                // 加载头像
                ImageLoader2.getInstance().displayImage(student.getIco(), avatarImage, ImageLoader2.ImageType.XT_AVATAR_GIRL);
            }
            // 根据学号判断显示的名字和学号
            if (student.getStudentNumber() == null || student.getStudentNumber().length() <= 0) {
                nameText.setText(student.getName());
            } else {
                nameText.setText(student.getStudentNumber() + " " + student.getName());
            }
            classText.setText(student.getClassNameInChinese());
            // The age is derived from the birthday by CommonUtils.calculateAge, with the age unit
            // appended.
            ageText.setText(CommonUtils.calculateAge(student.getBirthday()) + "岁");
        }
    }

    /**
     * 所有按钮的点击事件 {@link StudentDetailFragment.StudentDetailClickListener}
     */
    class StudentDetailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_delete_student:
                    /**
                     * 删除该学生
                     */
                    AppUtils.onClickEvent(getActivity());
                    // The prompt reads the name text shown on screen, so it includes the student
                    // number whenever one was displayed.
                    UiHelper.showConfirmationDialog(getActivity(), "确定删除" + nameText.getText().toString() + "吗?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The student id is turned into a string by concatenation, while
                                // the class id is passed as is. Any exception thrown while
                                // starting the request is caught, and nothing changes on screen.
                                controller.deleteStudent(student.getClass_id(), student.getStudent_id() + "", new BaseRequest.ResultCallback() {
                                    @Override
                                    public void onResult(int resultCode, String errMsg) {
                                        // Only result code 0 is acted on; any other code leaves
                                        // the page open without a message.
                                        if (resultCode == 0) {
                                            // 大屏退出该Fragment
                                            if (AppUtils.isLargeScreen(getActivity())) {
                                                // On large screens, going back removes this detail
                                                // fragment. On small screens,
                                                // "xt_action_refresh_student_list" is sent as a
                                                // local broadcast so receivers can reload, and then
                                                // the hosting activity finishes.
                                                getActivity().onBackPressed();
                                            } else {
                                                // 小屏通知刷新并退出Activity
                                                Intent refreshIntent = new Intent("xt_action_refresh_student_list");
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshIntent);
                                                getActivity().finish();
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    });
                    break;
                case R.id.ll_record:
                    /**
                     * 该学生的录音
                     */
                    Intent recordIntent = new Intent(getActivity(), MyRecordingActivity.class);
                    // The recordings screen gets only the student id, while compositions get the
                    // whole StudentInfo plus the teacher role.
                    recordIntent.putExtra("xt_intent_student_id", student.getStudent_id());
                    startActivity(recordIntent);
                    break;
                case R.id.ll_composition:
                    /**
                     * 该学生的作文
                     */
                    Intent studentCompositionIntent = new Intent(getActivity(), CompositionActivity.class);
                    studentCompositionIntent.putExtra("xt_intent_student_info", student);
                    studentCompositionIntent.putExtra("xt_intent_role_type", UserRole.TEACHER);
                    startActivity(studentCompositionIntent);
                    break;
                case R.id.ll_homework:
                    /**
                     * 该学生的作业
                     */
                    AppUtils.onClickEvent(getActivity());
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("xt_intent_student_info", student);
                    // Relies on onAttach having stored the callback, which happens only on large
                    // screens with splitting enabled.
                    if (AppUtils.isLargeScreen(v.getContext())) {
                        getCallback().replaceFragment(HomeworkListFragment.class.getName(), bundle);
                    } else {
                        Intent intent = new Intent(v.getContext(), StudentHomeworkListActivity.class);
                        intent.putExtra("fragment_name", HomeworkListFragment.class.getName());
                        // The extra under the student-info key holds the Bundle that wraps the
                        // StudentInfo, not the StudentInfo itself.
                        intent.putExtra("xt_intent_student_info", bundle);
                        v.getContext().startActivity(intent);
                    }
                    break;
                case R.id.ll_album:
                    /**
                     * 该学生的相册
                     */
                    Intent albumIntent = new Intent(getActivity(), AlbumActivity.class);
                    Bundle info = new Bundle();
                    info.putSerializable("xt_intent_role_type", UserRole.TEACHER);
                    info.putString("fragment_name", AlbumFragment.class.getName());
                    info.putInt("xt_album_relese_id", student.getStudent_id());
                    info.putInt("xt_album_relese_type", 2);
                    info.putString("xt_album_relese_name", student.getName());
                    // The same bundle serves as intent extras on small screens and as fragment
                    // arguments on large screens. There the fragment is pushed with
                    // LaunchMode.BackStack, unlike homework, which uses the two-argument
                    // replaceFragment.
                    albumIntent.putExtras(info);
                    if (AppUtils.isLargeScreen(v.getContext())) {
                        getCallback().replaceFragment(AlbumFragment.class.getName(), info, LaunchMode.BackStack);
                    } else {
                        startActivity(albumIntent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls cancelAll on the request manager created in setupViews when the view is torn down.
        controller.cancelAll();
    }

    @Override
    public String getPageName() {
        // No page name is reported for this page.
        return null;
    }
}
