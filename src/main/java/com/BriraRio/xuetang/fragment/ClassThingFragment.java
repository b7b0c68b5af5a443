/*
 * Shows one class's management page: its class code, student count and monitor name, plus three
 * rows for opening the student list, inviting students through a share popup, and changing the
 * monitor. On a pad each row replaces the detail pane through the split-screen callback; on a
 * phone it starts an activity instead. setupViews reads the ClassInfo and page index from the
 * arguments and wraps the ClassInfo in a bundle that every row reuses. The student list is fetched
 * again on every resume and whenever the local change-monitor broadcast arrives, and the callback
 * rewrites the count and monitor texts. The receiver is unregistered in onDestroyView, and
 * requests are cancelled in onDestroy.
 */
package com.BriraRio.xuetang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.AppUtils;
import com.book.utils.ShareHelper.ShareCallback;
import com.book.utils.ShareHelper.SharePlatform;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.activity.DeleteStudentActivity;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.StudentListInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.api.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class ClassThingFragment extends SplitScreenFragment{
    private TextView inviteCountText;
    private TextView studentCountText;
    private TextView monitorText;
    /**
     * Index of this page in the parent pager, read from "xt_intent_item_num" and forwarded to the
     * phone monitor activity.
     */
    private int itemNum;
    private Bundle arguments;
    private com.BriraRio.xuetang.constants.SharePopup taskManager;
    private RequestManager requestManager5;
    private List<StudentListInfo> studentLists;
    private ClassInfo classInfo;
    private LinearLayout deleteStudentLayout;
    private LinearLayout inviteStudentLayout;
    private LinearLayout setOndutyLayout;
    /**
     * Holds the ClassInfo under "xt_intent_student_list" (the key says list, but the value is the
     * class), plus the from-which flag that openStudentList adds. One instance is reused for every
     * navigation.
     */
    private Bundle studentListBundle;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.xt_fragment_teacher_class_thing, container, false);
        if (AppUtils.isPad(getActivity())){
            v.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        return v;
    }

    @Override
    public void bindViews(View view) {
        deleteStudentLayout = (LinearLayout) view.findViewById(R.id.ll_delete_student);
        inviteStudentLayout = (LinearLayout) view.findViewById(R.id.ll_invite_student);
        setOndutyLayout = (LinearLayout) view.findViewById(R.id.ll_set_onduty);

        studentCountText = (TextView) view.findViewById(R.id.tv_num_of_student);
        inviteCountText = (TextView) view.findViewById(R.id.tv_invite_num);
        monitorText = (TextView) view.findViewById(R.id.tv_monitor);
    }

    @Override
    public void setupViews(View view) {
        // Registered here and paired with the unregister in onDestroyView, so a monitor change
        // made on another screen reloads this page while its view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeMonitorReceiver,new IntentFilter("xt_local_broadcast_action_change_monitor"));
        taskManager = new com.BriraRio.xuetang.constants.SharePopup(getActivity());
        requestManager5 = new RequestManager(getActivity(),this);
        arguments = getArguments();
        // Arguments must be present, because getSerializable is called on them directly. classInfo
        // itself may be null, and the code guards it before use.
        classInfo = (ClassInfo) arguments.getSerializable("xt_intent_class_info");
        studentListBundle = new Bundle();
        studentListBundle.putSerializable("xt_intent_student_list", classInfo);
        itemNum = arguments.getInt("xt_intent_item_num");
        ClickListener clickListener = new ClickListener(itemNum);
        if (classInfo != null) {
            inviteCountText.setText(classInfo.getClass_code());
        }
        deleteStudentLayout.setOnClickListener(clickListener);
        setOndutyLayout.setOnClickListener(clickListener);
        inviteStudentLayout.setOnClickListener(clickListener);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeMonitorReceiver);
        super.onDestroyView();
    }

    class ClickListener implements View.OnClickListener{
        int itemNum;

        public ClickListener(int itemNum) {
            this.itemNum = itemNum;
        }

        @Override
        public void onClick(View v) {
            AppUtils.hideSoftKeyboard(getActivity());
            switch (v.getId()){
                case R.id.ll_delete_student:
                    // Opens the list only when the displayed count differs from the
                    // "xt_many_people" text formatted with 0. For example, a class whose last load
                    // returned no students shows a toast instead of an empty list.
                    if (studentCountText != null && !studentCountText.getText().toString().equals(getResources().getString(R.string.xt_many_people, 0))){
                        openStudentList(1);
                    } else {
                        ToastUtils.show(getActivity(), getResources().getString(R.string.xt_not_available_student), Toast.LENGTH_SHORT);
                    }
                    break;
                case R.id.ll_invite_student:
                    inviteStudent(v);
                    break;
                case R.id.ll_set_onduty:
                    if (AppUtils.isPad(getActivity())){
                        // The pad gets the shared bundle as fragment arguments. The phone intent
                        // nests that whole bundle under the "xt_intent_class_info" extra, not the
                        // bare ClassInfo.
                        getCallback().replaceFragment(TeacherMonitorFragment.class.getName(), studentListBundle);
                    } else {
                        Intent intent = new Intent(getActivity(), com.BriraRio.xuetang.activity.ChangeMonitorActivity.class);
                        intent.putExtra("xt_intent_item_num", ClassThingFragment.this.itemNum);
                        intent.putExtra("xt_intent_class_info", studentListBundle);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Writes fromWhich into the shared bundle, so the value stays in it for later navigations that
     * reuse the bundle.
     */
    private void openStudentList(int fromWhich){
        studentListBundle.putInt("xt_intent_student_list_from_which", fromWhich);
        if (AppUtils.isPad(getActivity())){
            getCallback().replaceFragment(StudentListFragment.class.getName(), studentListBundle);
        } else {
            Intent intent = new Intent(getActivity(), DeleteStudentActivity.class);
            intent.putExtra("xt_intent_student_list_from_which", fromWhich);
            intent.putExtra("xt_intent_student_list", studentListBundle);
            intent.putExtra("fragment_name", StudentListFragment.class.getName());
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        // Reloads on every resume so that the count and monitor reflect changes made in screens
        // opened from here.
        loadStudentList();
        super.onResume();
    }

    private void loadStudentList() {
        // A fresh list is created for each load. The request fills it asynchronously, and the
        // callback reads it through this field.
        studentLists = new ArrayList<StudentListInfo>();
        if (classInfo != null) {
            try {
                requestManager5.requestStudentList("s", classInfo.getClass_id(), 0, studentLists, new BaseRequest.ResultCallback() {
                    @Override
                    public void onResult(int statusCode,String statusMessage) {
                        // Only status 0 updates the views. Every other status leaves the previous
                        // texts in place.
                        switch (statusCode) {
                            case 0:
                                // Only the first element's getmList is used. With 3 students where
                                // the second has is_monitor 1, the count text is formatted with 3
                                // and the monitor text becomes the second student's name. If no
                                // student has a non-zero flag, the text stays "not available".
                                if (!studentLists.isEmpty()) {
                                    studentCountText.setText(getResources().getString(R.string.xt_many_people, studentLists.get(0).getmList().size()));
                                    monitorText.setText(getResources().getString(R.string.xt_not_available));
                                    for (int i = 0; i < studentLists.get(0).getmList().size(); i++) {
                                        if (studentLists.get(0).getmList().get(i).getIs_monitor() != 0) {
                                            monitorText.setText(studentLists.get(0).getmList().get(i).getName());
                                            break;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                });
            } catch (Exception e) {}
        }
    }

    /**
     * 弹出邀请学生的分享窗口
     * @param v 页面中的器件
     */
    private void inviteStudent(View v) {
        AppUtils.hideSoftKeyboard(getActivity());
        // The share outcome callbacks do nothing, so completing, cancelling or failing a share
        // leaves this page unchanged.
        taskManager.setShareListener(new ShareCallback() {
            @Override
            public void onComplete(SharePlatform platform) {
            }

            @Override
            public void onCancel(SharePlatform platform) {
            }

            @Override
            public void onError(SharePlatform platform, Throwable e) {
            }
        });
        try {
            // The share content is built from the logged-in teacher and this class. If this
            // throws, the catch below swallows it and the popup is not shown.
            TeacherInfo teacher = new com.BriraRio.xuetang.data.XtUserDataControl(getActivity()).getLoginTeacher();
            taskManager.setShareInfoProvider(new com.BriraRio.xuetang.constants.TeacherShareProvider(getActivity(), teacher, classInfo));
            taskManager.show(v);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        requestManager5.cancelAll();
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Created when the fragment is constructed, so it already exists when setupViews registers it.
     */
    private BroadcastReceiver changeMonitorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadStudentList();
        }
    };
}
