/*
 * Lists the students of one class and handles taps by mode. Mode 1 lets the teacher check students
 * for deletion, mode 2 picks the on-duty student, and any other value opens a student's details.
 * The mode and class come from the arguments; when there are none, the class comes from
 * setClassInfo. loadStudents fills studentLists from the server on each resume, and only the first
 * element's student list is used. checkStates holds one flag per student at the same index, and
 * selectedCount counts the true flags; a local broadcast, registered in onResume and removed in
 * onPause, triggers the same reload.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.customerview.CircleImageView;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.activity.TeacherStudentDetailsActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.Gender;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.StudentListInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师那里的学生列表
 */
public class StudentListFragment extends SplitScreenFragment {
    /**
     * Same mode numbers as ClassTabFragment2; any other value, including the 0 left when there are
     * no arguments, means the plain student list.
     */
    private static final int MODE_DELETE = 1; // 删除学生
    private static final int MODE_CHANGE_ONDUTY = 2; // 修改值日生
    /**
     * Used on phones in delete mode: each toggle reports the flags, the encoded id string and the
     * count.
     */
    public interface SelectionListener {
        void onSelectionChanged(List<Boolean> checkList, String idsString,
                                int selectedCount);
    }

    public interface Callback {
        void onDone();
    }

    private SelectionListener selectionListener;
    /**
     * Filled by requestStudentList; only element 0 is read, and its getmList gives the rows in
     * display order.
     */
    private ArrayList<StudentListInfo> studentLists ;
    private int fromWhich;

    private ListView studentList;
    private StudentAdapter studentAdapter;
    private TextView emptyView;
    private XtActionBar actionBar;
    private ClassInfo classInfo;
    /**
     * One flag per row of element 0, rebuilt as all false after each successful load; row i is
     * checked when flag i is true.
     */
    private List<Boolean> checkStates;
    /**
     * Kept equal to the number of true flags by the item-click handler, and reset to 0 after a
     * delete.
     */
    private int selectedCount;
    private RequestManager requestManager;
    private XtUserDataControl userData;
    private TeacherInfo teacher;
    private ImageButton confirmButton;
    /**
     * Rebuilt by getSelectedIds each time it runs with a selection; holds the joined ids before
     * encoding.
     */
    private String selectedIds = ""; // 选中的studentId
    private RefreshReceiver refreshReceiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_teacher_delete_student,
                container, false);
    }

    @Override
    public void bindViews(View rootView) {

        studentList = (ListView) rootView.findViewById(R.id.lv_allStudent);
        actionBar = getXtActionBar();
    }

    @Override
    public void setupViews(View rootView) {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        final Bundle arguments = getArguments();
        userData = new XtUserDataControl(getActivity());
        requestManager = new RequestManager(getActivity(), this);

        // Without arguments fromWhich stays 0, and classInfo must come from setClassInfo, as
        // ClassTabFragment2 supplies it.
        if (null != arguments) {
            fromWhich = arguments
                    .getInt("xt_intent_student_list_from_which");
            classInfo = (ClassInfo) arguments
                    .getSerializable("xt_intent_student_list");

        }

        teacher = userData.getLoginTeacher();
        studentLists = new ArrayList<StudentListInfo>();
        studentAdapter = new StudentAdapter();
        emptyView = (TextView) rootView.findViewById(R.id.tv_default_no_student);
        studentList.setAdapter(studentAdapter);

        // Only tablets get an action-bar confirm button; on phones the selection goes to
        // selectionListener instead.
        if (fromWhich == MODE_DELETE) {// 删除学生列表
            if (AppUtils.isTablet(getActivity())) {
                // 确认删除学生按钮
                confirmButton = actionBar.setRightImageButton(
                        R.drawable.xt_btn_confirm_selector, true);
                // Stays disabled until updateConfirmButton finds at least one checked row.
                confirmButton.setEnabled(false);
                confirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppUtils.hideSoftInput(getActivity());
                        // The button stays disabled while the dialog and request run; within this
                        // flow only a failed delete enables it again.
                        confirmButton.setEnabled(false);
                        try {
                            // The message is formatted with selectedCount, the number of checked
                            // students.
                            UiHelper.showConfirmationDialog(getActivity(),
                                    getResources().getString(R.string.xt_sure_delete_student,selectedCount) ,
                                    new View.OnClickListener() {
                                        /**
                                         * 点击确定之后删除学生
                                         */
                                        @Override
                                        public void onClick(View v) {
                                            // Sends the class id and the encoded, '|'-joined ids
                                            // from getSelectedIds.
                                            requestManager.deleteStudent(classInfo.getClass_id(),
                                                    getSelectedIds(),
                                                    new BaseRequest.ResultCallback() {
                                                        @Override
                                                        public void onResult(int resultCode,
                                                                             String resultMsg) {

                                                            // On success the list is requested again into the
                                                            // same studentLists before the local rows are
                                                            // changed.
                                                            if (resultCode == 0) {
                                                                // 删除成功后重新请求数据加载列表
                                                                requestManager
                                                                        .requestStudentList(
                                                                                "s",
                                                                                classInfo
                                                                                        .getClass_id(),
                                                                                0,
                                                                                studentLists,
                                                                                new BaseRequest.ResultCallback() {
                                                                                    @Override
                                                                                    public void onResult(
                                                                                            int resultCode,
                                                                                            String resultMsg) {
                                                                                        if (resultCode == 0) {
                                                                                            // Walks from the last index down, so removing row i
                                                                                            // leaves the indexes of lower rows, still to be
                                                                                            // visited, unchanged; for example, flags
                                                                                            // [true,false,true] remove row 2 and then row 0.
                                                                                            for (int i = checkStates
                                                                                                    .size() - 1; i >= 0; i--) {
                                                                                                if (checkStates
                                                                                                        .get(i)) {
                                                                                                    studentLists
                                                                                                            .get(
                                                                                                                    0)
                                                                                                            .getmList()
                                                                                                            .remove(i);

                                                                                                }
                                                                                            }
                                                                                            // Flags are rebuilt as all false at the new row
                                                                                            // count, so flags and rows stay aligned and the
                                                                                            // count returns to 0.
                                                                                            checkStates.clear();
                                                                                            selectedCount = 0;
                                                                                            for (int i = 0; i < studentLists
                                                                                                    .get(0)
                                                                                                    .getmList()
                                                                                                    .size(); i++) {
                                                                                                checkStates
                                                                                                        .add(false);
                                                                                            }
                                                                                            studentAdapter
                                                                                                    .notifyDataSetChanged();

                                                                                            // On tablets the screen then moves to
                                                                                            // HomeworkDetailFragment2 through the host callback.
                                                                                            if (AppUtils
                                                                                                    .isTablet(getActivity())) {
                                                                                                getCallback()
                                                                                                        .replaceFragment(HomeworkDetailFragment2.class
                                                                                                                        .getName(),
                                                                                                                null);

                                                                                            }

                                                                                        }
                                                                                    }
                                                                                });
                                                            } else {
                                                                // A failed delete leaves checkStates untouched and
                                                                // enables the button again, so the same selection
                                                                // can be confirmed once more.
                                                                confirmButton
                                                                        .setEnabled(true);
                                                            }
                                                        }
                                                    });

                                        }
                                    });

                        } catch (Exception e) {
                        }
                    }
                });
                // Sets the same drawable that updateConfirmButton uses when no row is checked.
                if (getXtActionBar() != null) {
                    getXtActionBar().setTitle(
                            getResources().getString(R.string.xt_delete_student));
                    getXtActionBar().setRightImageButton(
                            R.drawable.xt_img_teacher_change_sure_disable, true);
                }
            }
        } else if (fromWhich == MODE_CHANGE_ONDUTY) {// 修改值日生列表
            if (AppUtils.isTablet(getActivity())) {
                if (getXtActionBar() != null)
                    getXtActionBar().setTitle(
                            getResources().getString(R.string.xt_change_onduty));
            }
        } else {// 老师添加班级的学生列表
            if (AppUtils.isTablet(getActivity())) {
                if (getXtActionBar() != null)
                    getXtActionBar().setTitle(
                            getResources().getString(R.string.xt_student_list));
            }
        }

        studentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AppUtils.hideSoftInput(getActivity());
                if (fromWhich == MODE_DELETE) {
                    // Tapping a row flips its flag and moves selectedCount by one in the same
                    // direction, then updates the button and redraws the checkbox images.
                    if (checkStates.get(position) == false) {

                        selectedCount = selectedCount + 1;
                        checkStates.set(position, true);
                        updateConfirmButton(checkStates);
                        studentAdapter.notifyDataSetChanged();
                    } else {
                        selectedCount = selectedCount - 1;
                        checkStates.set(position, false);
                        updateConfirmButton(checkStates);
                        studentAdapter.notifyDataSetChanged();
                    }

                    // On phones the listener gets the new state after each toggle; it must be set
                    // through setListener before any row is tapped in this mode.
                    if (!AppUtils.isTablet(getActivity()))
                        selectionListener.onSelectionChanged(checkStates,
                                getSelectedIds(), selectedCount);
                } else if (fromWhich == MODE_CHANGE_ONDUTY) {
                    try {
                        // Sends "t", the logged-in teacher id parsed to int, and the tapped
                        // student's id and class id; any exception from parsing or sending is
                        // caught and the tap does nothing.
                        requestManager.changeOnDuty(
                                "t",
                                Integer.parseInt(teacher.getTeacher_id()),
                                studentLists.get(0).getmList()
                                        .get(position).getStudent_id(),
                                studentLists.get(0).getmList()
                                        .get(position).getClass_id(),new BaseRequest.ResultCallback() {
                                    @Override
                                    public void onResult(int resultCode, String resultMsg) {
                                        if (resultCode == 0) {
                                            // 点击某个学生的列表的item，值日生修改并刷新列表
                                            if (AppUtils.isTablet(getActivity())) {
                                                // On tablets a local broadcast announces the change
                                                // and the screen goes back; on phones the activity
                                                // is closed instead.
                                                Intent intent = new Intent("xt_local_broadcast_action_change_monitor");
                                                LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getActivity());
                                                lm.sendBroadcast(intent);
                                                Bundle arguments = new Bundle();
                                                arguments.putSerializable("xt_intent_student_list", classInfo);
                                                getActivity().onBackPressed();
                                            } else {
                                                getActivity().finish();
                                            }
                                        } else {
                                            ToastUtils.show(getActivity(), "设置失败，请检查您的网络", Toast.LENGTH_SHORT);
                                        }
                                    }
                                }
                        );
                    } catch (Exception e) {
                    }
                } else {

                    /**
                     * 跳到该学生的信息页面
                     */

                    Bundle arguments = new Bundle();
                    // The tapped StudentInfo is passed on: as fragment arguments on tablets, or on
                    // phones as a Bundle extra under "xt_intent_student_id" next to the fragment
                    // name.
                    arguments.putSerializable(
                            "xt_intent_student_info",
                            studentLists.get(0).getmList()
                                    .get(position));
                    if (AppUtils.isTablet(view.getContext())) {
                        getCallback().replaceFragment(StudentDetailsFragment.class.getName(), arguments);
                    } else {
                        Intent intent = new Intent(view.getContext(),
                                TeacherStudentDetailsActivity.class);
                        intent.putExtra("fragment_name",
                                StudentDetailsFragment.class.getName());
                        intent.putExtra("xt_intent_student_id",
                                arguments);
                        view.getContext().startActivity(intent);
                    }
                }
            }
        });

    }

    public void setListener(SelectionListener listener) {
        selectionListener = listener;
    }

    private void updateConfirmButton(List<Boolean> stateList) {
        if (AppUtils.isTablet(getActivity())) {
            if (getXtActionBar() != null) {
                // Loops until it reaches the first checked flag: each pass shows the disabled
                // state, and a true flag switches to enabled and stops. For [false,true,false] it
                // ends enabled at i=1; for all false it ends disabled; an empty list changes
                // nothing.
                for (int i = 0; i < stateList.size(); i++) {
                    confirmButton.setEnabled(false);
                    getXtActionBar()
                            .setRightImageButton(
                                    R.drawable.xt_img_teacher_change_sure_disable,
                                    true);
                    if (stateList.get(i)) {
                        confirmButton.setEnabled(true);
                        getXtActionBar()
                                .setRightImageButton(
                                        R.drawable.xt_img_teacher_change_sure_able,
                                        true);
                        break;
                    }

                }
            }

        }
    }

    /**
     * 获得选中元素的ids字符串
     */
    public String getSelectedIds() {
        // With nothing selected the empty string is returned and no encoding is done.
        if (selectedCount == 0)
            return "";

        selectedIds = "";

        // Joins the student id of each checked row, in row order, each followed by '|'; for
        // example, checked rows with ids 11 and 15 give "11|15|".
        for (int i = 0; i < checkStates.size(); i++) {
            if (checkStates.get(i)) {
                selectedIds += studentLists.get(0).getmList().get(i)
                        .getStudent_id()
                        + "|";
            }
        }

        // 将最后一个|去掉
        selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
        // After the trailing '|' is cut, "11|15" is what goes to AppUtils.encode; the cut relies
        // on selectedCount > 0 meaning that at least one flag is true.
        return AppUtils.encode(selectedIds);
    }

    @Override
    public void onResume() {
        // 学生列表的fragment初始化完成之后拿数据填充listview
        loadStudents();
        // A new receiver is registered on each resume and removed in onPause, so broadcasts are
        // handled only while the page is resumed.
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("xt_action_refresh_student_list");
        refreshReceiver = new RefreshReceiver();
        broadcastManager.registerReceiver(refreshReceiver,refreshFilter);

        super.onResume();
    }

    @Override
    public void onPause() {
        // Hides the tablet confirm button so it does not stay in the action bar after this page is
        // paused.
        if (fromWhich == MODE_DELETE && AppUtils.isTablet(getActivity())) {
            confirmButton.setVisibility(View.GONE);
        }
        broadcastManager.unregisterReceiver(refreshReceiver);
        // Pending student requests are cancelled along with the receiver removal.
        requestManager.cancel();

        super.onPause();
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * 获得班级学生列表
     */
    private void loadStudents() {
        // classInfo is read inside the try, so a missing class makes the call throw; the exception
        // is caught and no request is sent.
        try {
            requestManager.requestStudentList("s",
                    classInfo.getClass_id(), 0, studentLists,
                    new BaseRequest.ResultCallback() {
                        @Override
                        public void onResult(int resultCode, String resultMsg) {
                            if (resultCode == 0) {
                                // A new flag list replaces the old one on each successful load,
                                // sized to the rows of element 0.
                                checkStates = new ArrayList<Boolean>();
                                if (!studentLists.isEmpty() && studentLists.get(0) != null && studentLists.get(0).getmList().size()>0 ){
                                    for (int i = 0; i < studentLists.get(0).getmList()
                                            .size(); i++) {
                                        checkStates.add(false);
                                    }

                                    studentAdapter.notifyDataSetChanged();
                                }
                                // When element 0 is null or has no rows, the list is hidden and
                                // the empty message is shown; an empty studentLists changes
                                // neither view.
                                if (!studentLists.isEmpty() && (studentLists.get(0) == null|| studentLists.get(0).getmList().size()<=0)){
                                    studentList.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private CircleImageView avatar;
        private TextView nameView;
        private TextView numberView;

        private ImageView checkView;
        private ImageView arrowView;
    }

    class StudentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With no data yet there are no rows; otherwise the count is the size of element 0's
            // list.
            if (studentLists.isEmpty()) {
                return 0;
            } else {
                return studentLists.get(0).getmList().size();

            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; row data is read straight from studentLists.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled one; otherwise its holder comes
            // back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.xt_teacher_delete_student_list_item, null);
                viewHolder.avatar = (CircleImageView) convertView
                        .findViewById(R.id.img_headIco);
                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_classmate_name);
                viewHolder.numberView = (TextView) convertView
                        .findViewById(R.id.tv_classmate_num);
                viewHolder.checkView = (ImageView) convertView
                        .findViewById(R.id.img_delete_student_ischeck);
                viewHolder.arrowView = (ImageView) convertView
                        .findViewById(R.id.img_go);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            StudentInfo std = studentLists.get(0).getmList().get(position);
            viewHolder.numberView.setText(std.getStudentNumber());
            viewHolder.nameView.setText(std.getName());
            // Gender picks the placeholder avatar shown until ImageLoader2 loads the student's
            // icon; any value other than BOY gets the girl placeholder.
            if (std.getGender() == Gender.BOY.getValue()) {
                viewHolder.avatar
                        .setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                ImageLoader2.getInstance().displayImage(std.getIco(),
                        viewHolder.avatar, ImageLoader2.ImageType.PHOTO_VIEW);
            } else {
                viewHolder.avatar
                        .setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
                ImageLoader2.getInstance().displayImage(std.getIco(),
                        viewHolder.avatar, ImageLoader2.ImageType.PHOTO_VIEW);
            }

            // Delete mode shows the checkbox from checkStates and hides the arrow; on-duty mode
            // hides only the arrow; the plain list leaves the row as inflated.
            if (fromWhich == MODE_DELETE) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.GONE);
                if (checkStates.get(position) == false) {
                    viewHolder.checkView
                            .setImageResource(R.drawable.xt_img_fold_paper_checkbox_unchecked);
                } else {
                    viewHolder.checkView
                            .setImageResource(R.drawable.xt_img_fold_paper_checkbox_checked);
                }

            } else if (fromWhich == MODE_CHANGE_ONDUTY) {
                viewHolder.arrowView.setVisibility(View.GONE);

            }

            return convertView;
        }

    }
    /**
     * Sets the class whose students are loaded; when there are no arguments it must be called
     * before onResume, where loadStudents reads it.
     */
    public void setClassInfo(ClassInfo ci){
        this.classInfo =ci ;
    }

    @Override
    public void onDestroy() {
        requestManager.cancel();

        super.onDestroy();
    }
    /**
     * Reloads the list when "xt_action_refresh_student_list" is broadcast locally: studentLists is
     * emptied first, then refilled by the request, and on success the flags are rebuilt as all
     * false.
     */
    class RefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            if (studentLists != null) studentLists.clear();

            try{

                requestManager.requestStudentList(
                        "s",
                        classInfo
                                .getClass_id(),
                        0,
                        studentLists,
                        new BaseRequest.ResultCallback() {
                            @Override
                            public void onResult(
                                    int resultCode,
                                    String resultMsg) {
                                if (resultCode == 0) {
                                    checkStates = new ArrayList<Boolean>();
                                    // Flags are rebuilt and the adapter refreshed only when the
                                    // request produced at least one list entry.
                                    if (studentLists.size() >0){

                                        for (int i = 0; i < studentLists
                                                .get(0)
                                                .getmList()
                                                .size(); i++) {
                                            checkStates
                                                    .add(false);
                                        }
                                        studentAdapter
                                                .notifyDataSetChanged();
                                    }
                                }
                            }
                        });
            }catch (Exception e){}
        }
    }

}
