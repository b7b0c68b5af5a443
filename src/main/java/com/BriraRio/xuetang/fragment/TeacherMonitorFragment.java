/*
 * Lets a teacher manage a class's on-duty monitor: it shows the current monitor's name, turns
 * on-duty on or off, and picks one of two start times. The display has three states, cached under
 * the key "mTime": 0 means off with the time rows hidden, 1 means the seven-o'clock row is
 * checked, and 2 means the eleven-o'clock row is checked. bindViews draws the cached state at
 * once, and setupViews then asks the server and overwrites both the display and the cache from its
 * answer. Each toggle or time choice sends a request, and only a result code of 0 changes the
 * display and the cache. The student list, and with it the monitor's name, reloads on each resume
 * and on each local change-monitor broadcast.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.activity.DeleteStudentActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.StudentListInfo;

import java.util.ArrayList;

/**
 * 课代表
 */
public class TeacherMonitorFragment extends SplitScreenFragment {

    /**
     * This is a single listener shared by the four clickable views, and it dispatches on the view
     * id.
     */
    private ClickHandler clickHandler;
    private ImageView changeStateImage, timeElevenImage, timeSevenImage;
    private LinearLayout changeMonitorLayout, stateElevenLayout, stateSevenLayout;
    private TextView unregisterText, monitorNameText, timeElevenText, timeNightText, timeSevenText, timeMorningText;

    /**
     * This bundle is shared. getAttachedFragments stores the loaded student list under
     * "xt_intent_student_list", and openStudentList puts classInfo under the same key just before
     * launching, which replaces the list.
     */
    private Bundle arguments;
    private RequestManager requestHelper;
    private ClassInfo classInfo;//班级信息
    /**
     * Each load reassigns this to a new empty list, which requestStudentList then fills. It is
     * null until the first load starts, and only the first element's inner list is scanned for the
     * monitor or checked before opening the picker.
     */
    private ArrayList<StudentListInfo> studentList;
    private String type;
    /**
     * This is true while on-duty is on, meaning state 1 or 2. It decides whether tapping the
     * toggle image sends 0 or 7.
     */
    private boolean monitorEnabled;

    /**
     * Keeps the last known "mTime" state, so bindViews can draw it before the server answers.
     */
    private CacheManager preferenceStore;
    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.xt_fragment_teacher_monitor_onduty, container, false);
        // On tablets the root is made transparent. On phones it keeps the background from the
        // layout.
        if (AppUtils.isTablet(getActivity())) {
            rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        return rootView;
    }

    @Override
    public void bindViews(View rootView) {
        changeMonitorLayout = (LinearLayout) rootView.findViewById(R.id.ll_change_monitor);
        stateElevenLayout = (LinearLayout) rootView.findViewById(R.id.ll_state_eleven);
        stateSevenLayout = (LinearLayout) rootView.findViewById(R.id.ll_state_seven);

        changeStateImage = (ImageView) rootView.findViewById(R.id.img_change_state);
        unregisterText = (TextView) rootView.findViewById(R.id.tv_unregister);
        monitorNameText = (TextView) rootView.findViewById(R.id.tv_monitor_name);
        timeElevenImage = (ImageView) rootView.findViewById(R.id.img_time_eleven);
        timeSevenImage = (ImageView) rootView.findViewById(R.id.img_time_seven);
        timeElevenText = (TextView) rootView.findViewById(R.id.tv_time_eleven);
        timeNightText = (TextView) rootView.findViewById(R.id.tv_time_night);
        timeSevenText = (TextView) rootView.findViewById(R.id.tv_time_seven);
        timeMorningText = (TextView) rootView.findViewById(R.id.tv_time_morning);

        preferenceStore = CacheManager.get(getActivity());
        // With no cached value, the layout stays as inflated and monitorEnabled stays false until
        // the server answers.
        if(preferenceStore.get("mTime") != null){
            int mTime = (Integer) preferenceStore.get("mTime");

            // A value other than 0, 1 or 2 matches no case and changes nothing.
            switch (mTime){
                // State 0 hides both time rows, shows the unregistered text, and sets the toggle
                // image to off.
                case 0:
                    changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                    stateElevenLayout.setVisibility(View.GONE);
                    unregisterText.setVisibility(View.VISIBLE);
                    stateSevenLayout.setVisibility(View.GONE);
                    monitorEnabled = false;
                    break;
                // State 1 checks the seven row and unchecks the eleven row. The text colours of
                // the two rows swap along with the images.
                case 1:
                    changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                    stateElevenLayout.setVisibility(View.VISIBLE);
                    unregisterText.setVisibility(View.INVISIBLE);
                    stateSevenLayout.setVisibility(View.VISIBLE);
                    timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                    timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);

                    timeElevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                    timeNightText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                    timeSevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                    timeMorningText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));

                    monitorEnabled = true;
                    break;
                // State 2 is the mirror of state 1: the eleven row's image is checked and the
                // colour resources trade places.
                case 2:
                    changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                    stateElevenLayout.setVisibility(View.VISIBLE);
                    timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);
                    timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);

                    timeElevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                    timeNightText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                    timeSevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                    timeMorningText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));

                    unregisterText.setVisibility(View.INVISIBLE);
                    stateSevenLayout.setVisibility(View.VISIBLE);
                    monitorEnabled = true;
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads the student list, and so the monitor name, on every resume.
        getAttachedFragments();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // This removes the receiver that setupViews registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(monitorChangeReceiver);
        super.onDestroyView();
    }

    @Override
    public void setupViews(View rootView) {
        // A new bundle is created for each view setup, so earlier contents do not carry over.
        arguments = new Bundle();
        requestHelper = new RequestManager(getActivity(), this);

        // From here until onDestroyView, each broadcast with this action reloads the student list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(monitorChangeReceiver,
                new IntentFilter("xt_local_broadcast_action_change_monitor"));
        // The class read here supplies the class id for every request this fragment sends.
        classInfo = (ClassInfo) getArguments().getSerializable("xt_intent_student_list");
        if(AppUtils.isTablet(getActivity()) && getXtActionBar() != null){
            getXtActionBar().setTitle(getResources().getString(R.string.xt_monitor_onduty));
        }
        try{
            requestHelper.getMonitorOnDutyTime(type,classInfo.getClass_id(), new BaseRequest.ResultCallback() {
                @Override
                public void onResult(int resultCode, String t) {
                    if(resultCode == 0){
                        if(t != null && !t.equals("")){
                            // The two characters at indices 11 and 12 of the answer choose the
                            // state. "07" stores 1, "23" stores 2, and any other pair stores 0.
                            // For example, an answer whose indices 11 and 12 read "23" stores 2,
                            // shows both time rows, and checks the eleven row.
                            String mTime = t.substring(11, 13);
                            if(mTime.equals("07")){
                                preferenceStore.put("mTime", 1);
                                changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                                stateElevenLayout.setVisibility(View.VISIBLE);
                                unregisterText.setVisibility(View.INVISIBLE);
                                stateSevenLayout.setVisibility(View.VISIBLE);
                                timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                                timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);

                                timeElevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                                timeNightText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                                timeSevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                                timeMorningText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                                monitorEnabled = true;
                            }else if(mTime.equals("23")){
                                preferenceStore.put("mTime", 2);
                                changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                                stateElevenLayout.setVisibility(View.VISIBLE);
                                timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);
                                timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);

                                timeElevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                                timeNightText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                                timeSevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                                timeMorningText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));

                                unregisterText.setVisibility(View.INVISIBLE);
                                stateSevenLayout.setVisibility(View.VISIBLE);
                                monitorEnabled = true;
                            }else{
                                preferenceStore.put("mTime", 0);
                                changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                                stateElevenLayout.setVisibility(View.GONE);
                                unregisterText.setVisibility(View.VISIBLE);
                                stateSevenLayout.setVisibility(View.GONE);
                                monitorEnabled = false;
                            }
                        }else{
                            // A null or empty answer is treated as off: it stores 0 and hides the
                            // time rows.
                            preferenceStore.put("mTime", 0);
                            changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                            stateElevenLayout.setVisibility(View.GONE);
                            unregisterText.setVisibility(View.VISIBLE);
                            stateSevenLayout.setVisibility(View.GONE);
                            monitorEnabled = false;
                        }
                    }
                }
            });
        }catch (Exception e){
        }

        //初始化click事件
        clickHandler = new ClickHandler();
        // These listeners are attached only after the request is started, and the time rows stay
        // hidden or shown according to the current state.
        stateSevenLayout.setOnClickListener(clickHandler);
        stateElevenLayout.setOnClickListener(clickHandler);
        changeMonitorLayout.setOnClickListener(clickHandler);
        changeStateImage.setOnClickListener(clickHandler);
    }

    /**
     * The value of which is sent under "xt_intent_student_list_from_which". On tablets it goes
     * into the shared bundle and the list fragment replaces this one. On phones it becomes an
     * Intent extra, and the bundle itself is nested under "xt_intent_student_list" next to
     * StudentListFragment's class name under "fragment_name".
     */
    private void openStudentList(int which) {
        // This always overwrites whatever the last student-list load stored under this key.
        arguments.putSerializable("xt_intent_student_list", classInfo);
        if (AppUtils.isTablet(getActivity())) {
            arguments.putInt("xt_intent_student_list_from_which", which);
            getCallback().replaceFragment(StudentListFragment.class.getName(), arguments);
        } else {
            Intent intent = new Intent(getActivity(), DeleteStudentActivity.class);
            intent.putExtra("xt_intent_student_list_from_which", which);
            intent.putExtra("xt_intent_student_list", arguments);
            intent.putExtra("fragment_name", StudentListFragment.class.getName());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Requests are cancelled here in onDestroy, while the broadcast receiver is removed
        // earlier in onDestroyView.
        requestHelper.cancel();
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Reacts to the change-monitor broadcast by reloading the student list, so the monitor name
     * shown follows changes made elsewhere.
     */
    private BroadcastReceiver monitorChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAttachedFragments();
        }
    };

    /**
     * Loads the class's students into a new studentList and puts the list in the shared bundle. It
     * then shows the name of the first student in the first group whose is_monitor is non-zero.
     */
    private void getAttachedFragments() {
        studentList = new ArrayList<>();
        try {
            requestHelper.requestStudentList("s", classInfo.getClass_id(), 0, studentList, new BaseRequest.ResultCallback() {
                @Override
                public void onResult(int resultCode, String t) {
                    if (resultCode == 0) {
                        arguments.putSerializable("xt_intent_student_list", studentList);
                        // The name is reset to the not-available text before the scan, so an old
                        // name does not stay when no student is marked as monitor.
                        monitorNameText.setText(getResources().getString(R.string.xt_not_available));
                        for (int i = 0; i < studentList.get(0).getmList().size(); i++){
                            if (studentList.get(0).getmList().get(i).getIs_monitor() != 0){
                                monitorNameText.setText(studentList.get(0).getmList().get(i).getName());
                                // Only the first marked student is shown, because returning here
                                // ends the scan.
                                return;
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 控制控件点击事件的内部类
     */
    class ClickHandler implements View.OnClickListener {

        /**
         * Every branch hides the keyboard first. The three request branches run inside try blocks
         * whose catch does nothing.
         */
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                //课代表选择
                case R.id.ll_change_monitor:
                    AppUtils.hideKeyboard(getActivity());
                    // The picker opens only when the first group holds at least one student, and
                    // otherwise a toast says none are available. The size checks come before
                    // get(0), so an empty list never reaches that call.
                    if(studentList == null || studentList.size() == 0 || studentList.isEmpty() || studentList.get(0).getmList().size() == 0){
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.xt_not_available_student), Toast.LENGTH_SHORT);
                    }else{
                        // The value 2 is passed on as which to the student list screen.
                        openStudentList(2);
                    }
                    break;
                //课代表上班时间
                case R.id.img_change_state:
                    AppUtils.hideKeyboard(getActivity());
                    try{
                        // When on-duty is on, the branch sends 0 and, on success, hides both time
                        // rows and stores 0. When it is off, the branch sends 7 and, on success,
                        // stores 1 and shows the rows with the seven row checked, matching state
                        // 1.
                        if (monitorEnabled){
                            requestHelper.setMonitorOnDutyTime(classInfo.getClass_id(), 0, new BaseRequest.ResultCallback() {
                                @Override
                                public void onResult(int resultCode, String t) {
                                    if(resultCode == 0) {
                                        preferenceStore.put("mTime", 0);
                                        changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                                        stateElevenLayout.setVisibility(View.GONE);
                                        stateSevenLayout.setVisibility(View.GONE);
                                        unregisterText.setVisibility(View.VISIBLE);
                                        monitorEnabled = false;
                                    }
                                }
                            });
                        }else{
                            requestHelper.setMonitorOnDutyTime(classInfo.getClass_id(), 7, new BaseRequest.ResultCallback() {
                                @Override
                                public void onResult(int resultCode, String t) {
                                    if(resultCode == 0) {
                                        preferenceStore.put("mTime", 1);
                                        monitorEnabled = true;
                                        unregisterText.setVisibility(View.GONE);
                                        stateElevenLayout.setVisibility(View.VISIBLE);
                                        stateSevenLayout.setVisibility(View.VISIBLE);
                                        changeStateImage.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                                        timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                                        timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);

                                        timeElevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                                        timeNightText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                                        timeSevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                                        timeMorningText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                                    }
                                }
                            });
                        }
                    }catch (Exception e){
                    }
                    break;
                //课代表7点以后上班
                case R.id.ll_state_seven:
                    AppUtils.hideKeyboard(getActivity());
                    try{
                        // Sends 7 and, on success, stores state 1. Only the row images and text
                        // colours change, and the visibility of the rows stays as it is.
                        requestHelper.setMonitorOnDutyTime(classInfo.getClass_id(), 7, new BaseRequest.ResultCallback() {
                            @Override
                            public void onResult(int resultCode, String t) {
                                if(resultCode == 0) {
                                    preferenceStore.put("mTime", 1);
                                    timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);
                                    timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);

                                    timeElevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                                    timeNightText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                                    timeSevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                                    timeMorningText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                                }
                            }
                        });
                    }catch (Exception e){
                    }
                    break;
                //课代表11点以后上班
                case R.id.ll_state_eleven:
                    AppUtils.hideKeyboard(getActivity());
                    try{
                        // Sends 11 and, on success, stores state 2, checking the eleven row and
                        // swapping the colours back from state 1.
                        requestHelper.setMonitorOnDutyTime(classInfo.getClass_id(), 11, new BaseRequest.ResultCallback() {
                            @Override
                            public void onResult(int resultCode, String t) {
                                if (resultCode == 0) {
                                    preferenceStore.put("mTime", 2);
                                    timeElevenImage.setImageResource(R.drawable.xt_img_teacher_choose_check);
                                    timeSevenImage.setImageResource(R.drawable.xt_img_teacher_choose_uncheck);

                                    timeElevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                                    timeNightText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_uncheck));
                                    timeSevenText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                                    timeMorningText.setTextColor(getResources().getColor(R.color.xt_log_off_monitor_time_check));
                                }
                            }
                        });
                    }catch (Exception e){
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
