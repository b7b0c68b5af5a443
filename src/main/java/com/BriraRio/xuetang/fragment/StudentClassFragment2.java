/*
 * Shows the logged-in student's class as a list: a header with the teacher's name, avatar and
 * classmate count, then one row per classmate. On phones the class data is requested from the
 * network into studentList. In tablet mode it arrives as a serialized list in the fragment
 * arguments. Either way getFragmentManagerCompat fills the header and attaches ClassmateAdapter.
 * All reads go through studentList.get(0), whose teacher info and classmate list back both the
 * header and the rows. Tapping the teacher header or a classmate row opens
 * StudentStudentDetailActivity with that person's info and role.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.customerview.CircleImageView;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.NetworkUtils;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.activity.StudentStudentDetailActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.Gender;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.StudentListInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

public class StudentClassFragment2 extends SplitScreenFragment {

    /**
     * 我的班级(老师列表)， 同学头像，昵称
     */

    private XtUserDataControl userDataControl;
    /**
     * Logged-in student from XtUserDataControl; when it is null, setupViews wires up nothing and
     * no class data loads.
     */
    private StudentInfo loginStudent;

    private XtActionBar actionBar;
    private RequestManager dataRequest;
    private TextView teacherNameView;
    private ListView listView;
    private TextView classmateCountView;
    private LinearLayout classmateHeaderItem;


    /**
     * Inflated in bindViews without a parent; the teacher name, avatar, count and header item
     * views live in it, so they are looked up here rather than on the fragment root.
     */
    private View headerView;

    /**
     * Only element 0 is read: its teacher info fills the header and its getmList() supplies the
     * classmates for rows and row clicks.
     */
    private List<StudentListInfo> studentList;
    private ClassmateAdapter classmateAdapter;
    private CircleImageView teacherAvatarView;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.xt_fragment_student_my_class, container, false);
    }

    @Override
    public void bindViews(View v) {
        headerView = getActivity().getLayoutInflater().inflate(
                R.layout.xt_fragment_student_list_header, null);


        teacherNameView = (TextView) headerView.findViewById(R.id.tv_class_teacher_name);
        classmateCountView = (TextView) headerView.findViewById(R.id.tv_classmate);
        teacherAvatarView = (CircleImageView) headerView.findViewById(R.id.iv_teacher_avatar);
        actionBar = (XtActionBar) v.findViewById(R.id.xtactionbar);
        classmateHeaderItem = (LinearLayout) headerView.findViewById(R.id.ll_classmate_item_header);
    }

    @Override
    public void setupViews(View v) {
        userDataControl = new XtUserDataControl(getActivity());
        loginStudent = userDataControl.getLoginStudent();
        if (loginStudent != null) {
            this.dataRequest = new RequestManager(getActivity(), this);

            // Tablet mode titles the shared action bar and hides this fragment's own bar; phones
            // style and title the local bar instead.
            if (AppUtils.isTabletMode(getActivity())) {

                getXtActionBar().setTitle(getResources().getString(R.string.xt_class));
                actionBar.setVisibility(View.GONE);
            } else {
                ActionBarStyles.applyTitleBackground(actionBar);
                actionBar.setTitle(getResources().getString(R.string.xt_my_class));

            }


            listView = (ListView) v.findViewById(R.id.lv_classmate);

            // Added before any adapter is set, as older ListView versions require. The false flag
            // makes the header unselectable, so its taps reach only classmateHeaderItem's listener
            // and never onItemClick.
            listView.addHeaderView(headerView, null, false);

            // Phones start with an empty list that requestStudentList fills; with no network only
            // a toast is shown, and the header and list stay blank.
            if (!AppUtils.isTabletMode(getActivity())) {
                studentList = new ArrayList<StudentListInfo>();
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), getResources().getString(R.string.xt_can_not_update_class_info), Toast.LENGTH_SHORT);
                } else {
                    getAttachedFragments();
                }
            } else {
                // Tablet mode takes the list ready-made from the arguments; with no arguments
                // nothing is displayed.
                Bundle bundle = getArguments();
                if (bundle != null) {
                    studentList = (List<StudentListInfo>) bundle.getSerializable("xt_intent_student_list");
                    setStudentList(studentList);
                }

            }

            classmateHeaderItem.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), StudentStudentDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Opens the teacher's details with role TEACHER and the teacher info from the
                    // first list entry.
                    bundle.putSerializable("xt_intent_role_type", UserRole.TEACHER);
                    bundle.putString("fragment_name", StudentDetailsFragment.class.getName());
                    bundle.putSerializable("xt_intent_student_info", studentList.get(0).getmTeacherInfo());
                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent(view.getContext(), StudentStudentDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xt_intent_role_type", UserRole.STUDENT);
                    bundle.putString("fragment_name", StudentDetailsFragment.class.getName());
                    // The header occupies list position 0, so row position 1 is classmate 0; for
                    // example, tapping position 3 opens getmList().get(2).
                    bundle.putSerializable("xt_intent_student_info", studentList.get(0).getmList().get(position - 1));

                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);
                }
            });

        }
    }

    /**
     * Stores the list and fills the views only when it has at least one entry; a null or empty
     * list leaves them untouched.
     */
    public void setStudentList(List<StudentListInfo> studentList) {
        this.studentList = studentList;
        if (this.studentList != null && this.studentList.size() > 0) {
            getFragmentManagerCompat();
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Requests the class's student list, which is filled into studentList in place. Only result
     * code 0 triggers the header and adapter setup; any other code leaves the screen as it is.
     */
    private void getAttachedFragments() {
        dataRequest.requestStudentList("s", loginStudent.getClass_id(), 0, studentList, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int resultCode, String reason) {
                if (resultCode == 0) {
                    getFragmentManagerCompat();
                }
            }
        });
    }

    /**
     * Fills the header from the first entry and installs a fresh ClassmateAdapter; callers reach
     * here only once studentList has an entry. A teacher name N shows as N followed by 老师, and an
     * empty name shows just 老师. The count reads 同学(n人), with n the size of the classmate list.
     */
    private void getFragmentManagerCompat() {
        if (studentList.get(0).getmTeacherInfo().getName().length() > 0) {
            teacherNameView.setText(studentList.get(0).getmTeacherInfo().getName() + "老师");

        } else {
            teacherNameView.setText("老师");

        }
        ImageLoader2.getInstance().displayImage(studentList.get(0).getmTeacherInfo().getIco(), teacherAvatarView, ImageLoader2.ImageType.XT_AVATAR_TEACHER);
        classmateCountView.setText("同学(" + studentList.get(0).getmList().size() + "人)");

        classmateAdapter = new ClassmateAdapter();
        listView.setAdapter(classmateAdapter);

    }

    @Override
    public void onDestroy() {
        if (dataRequest != null) {
            dataRequest.cancelAll();
        }
        super.onDestroy();
    }

    /**
     * Row subviews are cached on the row via setTag, so recycled rows skip repeated findViewById
     * calls.
     */
    class ClassmateViewHolder {
        private TextView nameView;
        private CircleImageView avatarView;
        private TextView numView;
        private RelativeLayout container;
        private View divider;
    }

    class ClassmateAdapter extends BaseAdapter {

        /**
         * The row count is the size of the first entry's classmate list, or 0 when studentList is
         * empty.
         */
        @Override
        public int getCount() {
            // 同学人数
            return !studentList.isEmpty() ? (studentList.get(0).getmList().isEmpty() ? 0 : studentList.get(0).getmList().size()) : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassmateViewHolder holder = null;
            // A new row is inflated and its holder stored as the tag; a recycled convertView hands
            // back its stored holder.
            if (convertView == null) {
                holder = new ClassmateViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.xt_fragment_student_classmate_list_item, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_classmate_name);
                holder.numView = (TextView) convertView.findViewById(R.id.tv_classmate_num);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.img_classmate_ico);
                holder.divider = (View) convertView.findViewById(R.id.v_line);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.ll_classmate_item);
                convertView.setTag(holder);
            } else {
                holder = (ClassmateViewHolder) convertView.getTag();
            }
            // Chooses the row's piece of a grouped background: head for the first row, bottom for
            // the last, middle for the rest. With 3 classmates, positions 0, 1 and 2 get head, mid
            // and bottom, and only the bottom row hides its divider.
            if (position == 0) {
                holder.container.setBackgroundResource(R.drawable.xt_img_head_bg);
                holder.divider.setVisibility(View.VISIBLE);
            } else if (position == (studentList.get(0).getmList().size() - 1)) {
                holder.container.setBackgroundResource(R.drawable.xt_img_bottom_bg);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.container.setBackgroundResource(R.drawable.xt_img_mid_bg);
            }
            // A lone classmate overrides the head style chosen above with the single background
            // and no divider.
            if (studentList.get(0).getmList().size() == 1) {
                holder.container.setBackgroundResource(R.drawable.xt_img_single_bg);
                holder.divider.setVisibility(View.GONE);
            }
            StudentInfo studentInfo = studentList.get(0).getmList().get(position);
            holder.nameView.setText(studentInfo.getName());
            holder.numView.setText(studentInfo.getStudentNumber());

            // Any gender value other than BOY gets the girl placeholder. The placeholder is set
            // first, then ImageLoader2 is asked to load the classmate's icon into the same view.
            if (studentInfo.getGender() == Gender.BOY.getValue()) {
                holder.avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                ImageLoader2.getInstance().displayImage(studentInfo.getIco(), holder.avatarView, ImageLoader2.ImageType.PHOTO_VIEW);
            } else {
                holder.avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);// show a default girl pic when no pic is available
                ImageLoader2.getInstance().displayImage(studentInfo.getIco(), holder.avatarView, ImageLoader2.ImageType.PHOTO_VIEW);
            }
            return convertView;
        }

    }

    /**
     * Finishes the host activity when the clicked view is the top bar back button; other ids are
     * ignored.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.xttopbarBackImageButton:
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }


}
