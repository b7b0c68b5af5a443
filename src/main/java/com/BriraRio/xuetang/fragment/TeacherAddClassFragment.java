/*
 * Lets a teacher pick a grade (1 to 9) and a class number (1 to 30), either to create a class or
 * to change an existing one, depending on the mode argument. setupViews reads the mode and
 * starting values, fills both pickers and preselects them. It shows the confirm button for adding
 * or, on tablets in change mode, an action-bar save button. Picker selections update grade and
 * classNum; on phones in change mode they are passed to OnClassSelectedListener instead of being
 * saved here. ActionClickListener sends the create or change request and, on success, broadcasts a
 * class-info change and closes the screen.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.customerview.PickerView;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

public class TeacherAddClassFragment extends SplitScreenFragment {

    /**
     * Values of the mode argument: MODE_CHANGE edits classInfo and MODE_ADD creates a class.
     */
    private final static int MODE_CHANGE = 1;
    private final static int MODE_ADD = 2;

    private OnClassSelectedListener listener;
    private PickerView classPicker;
    private PickerView gradePicker;
    private List<String> gradeNumbers;
    private List<String> classNumbers;
    private ImageButton saveButton;
    private RequestManager classManager;
    private XtUserDataControl userData;
    private TeacherInfo teacher;
    private TextView confirmButton;
    private ActionClickListener clickListener;
    private XtActionBar actionBar;
    private int mode;
    private ClassInfo classInfo;
    /**
     * The current selections are kept as decimal strings matching the picker entries and are
     * parsed with Integer.parseInt when a request is sent.
     */
    private String grade;
    private String classNum;


    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_teacher_add_class, container, false);
    }

    @Override
    public void bindViews(View view) {
        classPicker = (PickerView) view.findViewById(R.id.pv_classpicker);
        gradePicker = (PickerView) view.findViewById(R.id.pv_gradepicker);
        confirmButton = (TextView) view.findViewById(R.id.tv_sure_add_class);
    }

    @Override
    public void setupViews(View view) {
        clickListener = new ActionClickListener();
        actionBar = getXtActionBar();

        userData = new XtUserDataControl(getActivity());
        teacher = userData.getLoginTeacher();
        classManager = new RequestManager(getActivity(), this);

        // The bundle is used without a null check, so arguments must be set before the view is
        // built.
        Bundle bundle = getArguments();
        mode = bundle.getInt("xt_intent_add_class_intent");
        // Any mode other than MODE_ADD reads classInfo, so change mode needs a ClassInfo under the
        // class info key, and its values seed the pickers. Add mode starts at grade 1, class 1.
        if (mode != TeacherAddClassFragment.MODE_ADD) {
            classInfo = (ClassInfo) bundle.getSerializable("xt_intent_class_info");
            classNum = "" + classInfo.getClass_num();
            grade = "" + classInfo.getGrade();
        } else { // add class
            grade = "1";
            classNum = "1";
        }

        // prepare pickers
        gradeNumbers = new ArrayList<String>();
        classNumbers = new ArrayList<String>();
        // i runs from 1 to 30: class numbers get all thirty values, while grades get only 1 to 9.
        for (int i = 1; i < 31; i++) {
            classNumbers.add("" + i);
            if (i <= 9) {
                gradeNumbers.add("" + i);
            }
        }

        // setup class picker
        classPicker.setData(classNumbers);
        // Every class selection stores classNum. In change mode, phones hand the pair to the
        // listener, which must already be set. Tablets enable save only when the pair differs from
        // classInfo; for example, grade 3 class 5 against a stored 3/5 stays disabled. In add mode
        // any selection enables confirm.
        classPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                classNum = text;
                if (mode == MODE_CHANGE) { // change mode
                    if (!AppUtils.isTablet(getActivity())) { // 手机
                        listener.onClassSelected(classNum, grade);
                    } else { // 平板
                        if (classNum.equals("" + classInfo.getClass_num()) && grade.equals("" + classInfo.getGrade())) {
                            saveButton.setEnabled(false);
                        } else {
                            saveButton.setEnabled(true);
                        }
                    }
                } else { // add mode
                    confirmButton.setEnabled(true);
                }
            }
        });

        // setup grade picker
        gradePicker.setData(gradeNumbers);
        // Follows the same rules as the class picker, with grade as the changed value.
        gradePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                grade = text;
                if (mode == TeacherAddClassFragment.MODE_CHANGE) { // change mode
                    if (!AppUtils.isTablet(getActivity())) { // 手机
                        listener.onClassSelected(classNum, grade);
                    } else { // 平板
                        if (classNum.equals("" + classInfo.getClass_num()) && grade.equals("" + classInfo.getGrade())) {
                            saveButton.setEnabled(false);
                        } else {
                            saveButton.setEnabled(true);
                        }
                    }
                } else { // add mode
                    confirmButton.setEnabled(true);
                }
            }
        });

        // select pickers
        selectPickers(grade, classNum);

        // Only MODE_CHANGE hides confirm. On tablets it also adds a disabled save button to the
        // action bar, which the picker listeners enable once the selection differs.
        if (mode == MODE_CHANGE) {
            if (AppUtils.isTablet(getActivity())) {
                saveButton = actionBar.setRightImageButton(R.drawable.xt_selector_btn_save, true);
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setEnabled(false);
                saveButton.setOnClickListener(clickListener);
                if (getXtActionBar() != null) {
                    getXtActionBar().setTitle(getResources().getString(R.string.xt_change_class_num));
                }
            }
            confirmButton.setVisibility(View.GONE);
        } else { // MODE_ADD
            if (AppUtils.isTablet(getActivity())) {
                if (getXtActionBar() != null) {
                    getXtActionBar().setTitle(getResources().getString(R.string.xt_add_class));
                }
            }
        }

        // The confirm listener is attached in every mode, even when the button is hidden.
        confirmButton.setOnClickListener(clickListener);
    }

    @Override
    public String getPageName() {
        return null;
    }

    public void setListener(OnClassSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnClassSelectedListener {
        void onClassSelected(String clsnm, String grade);
    }

    /**
     * Searches each list for the entry equal to the given value. A value absent from the list,
     * such as grade "12", leaves that picker's selection unchanged.
     */
    public void selectPickers(String grade, String classNumber) {
        for (int i = 0; i < gradeNumbers.size(); i++) {
            if (gradeNumbers.get(i).equals(grade)) {
                gradePicker.setSelected(i);
            }
        }
        for (int i = 0; i < classNumbers.size(); i++) {
            if (classNumbers.get(i).equals(classNumber)) {
                classPicker.setSelected(i);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Requests made through classManager are cancelled. The save button is hidden here because
        // it lives in the action bar, not in this fragment's view.
        classManager.cancel();
        if (saveButton != null) {
            saveButton.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    /**
     * Handles the tablet save button in change mode and the confirm button in add mode. Each
     * button is disabled while its request runs and enabled again on failure.
     */
    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Save case, matched on the action bar button id xttopbarExtraImageButton.
                case R.id.xttopbarExtraImageButton: // save
                        AppUtils.notifyClick(getActivity());
                        saveButton.setEnabled(false);
                        // The teacher id, class number and grade are parsed here; any exception
                        // thrown before the request is queued is caught and discarded.
                        try {
                            classManager.changeClass(Integer.parseInt(teacher.getTeacher_id()), classInfo.getClass_id(),
                                    teacher.getSch_id(), Integer.parseInt(classNum), Integer.parseInt(grade),
                                    new BaseRequest.ResultCallback() {
                                        @Override
                                        public void onResult(int status, String errorMsg) {
                                            // On success a local broadcast reports that class data
                                            // changed. Tablets then go back with onBackPressed,
                                            // and phones finish the activity.
                                            if (status == 0) {
                                                ToastUtils.show(getActivity(), getResources().getString(R.string.xt_change_success), 0);
                                                Intent intent = new Intent("xt_local_broadcast_action_class_info_changed");
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);// 发送广播
                                                if (AppUtils.isTablet(getActivity())) {
                                                    getActivity().onBackPressed();
                                                } else {
                                                    getActivity().finish();
                                                }
                                            } else {
                                                saveButton.setEnabled(true);
                                            }
                                        }
                                    });
                        } catch (Exception e) {}
                        break;

                case R.id.tv_sure_add_class:
                        AppUtils.notifyClick(getActivity());
                        // Disabled while the dialog is open to block repeated taps; cancelling or
                        // a failed request enables it again.
                        confirmButton.setEnabled(false);
                        // The message resource is formatted with grade first, then class number.
                        new ConfirmationDialog2().showConfirmation(getFragmentManager(), "", getResources().getString(R.string.xt_sure_add_class, grade, classNum), new ConfirmationDialog2.Callback() {
                            @Override
                            public void onPositive() {
                                AppUtils.notifyClick(getActivity());
                                // Without a logged-in teacher no request can be built, so the
                                // button is just enabled again.
                                if (teacher == null) {
                                    confirmButton.setEnabled(true);
                                } else {
                                    // The school id is sent as a string here, and the fourth
                                    // argument is an empty string.
                                    classManager.createClass("" + teacher.getSch_id(), teacher.getUserId(), teacher.getName(), "",
                                            Integer.parseInt(classNum), Integer.parseInt(grade), new BaseRequest.ResultCallback() {
                                                @Override
                                                public void onResult(int status, String errorMsg) {
                                                    if (status == 0) { // add success
                                                        ToastUtils.show(getActivity(), getResources().getString(R.string.xt_add_success), 0);
                                                        Intent intent = new Intent("xt_local_broadcast_action_class_info_changed");
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);// 发送广播
                                                        if (AppUtils.isTablet(getActivity())) {
                                                            getActivity().onBackPressed();
                                                        } else {
                                                            getActivity().finish();
                                                        }
                                                    } else {
                                                        confirmButton.setEnabled(true);
                                                    }
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onNegative() {
                                confirmButton.setEnabled(true);
                            }
                        });
                        break;
            }
        }
    }
}
