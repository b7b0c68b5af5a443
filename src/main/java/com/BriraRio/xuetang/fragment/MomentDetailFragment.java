/*
 * Shows one class moment in a vertical list for a logged-in teacher or student. onCreate reads the
 * moment id and role from the fragment arguments. setupViews builds a UserInfoInMoment from that
 * role's login record, creates the adapter over an empty list, and starts the first load. Each
 * load fills an album request object through RequestManager and copies its moment list into the
 * adapter's list. The fragment is also the adapter's callback for three things: a bundle opens
 * AlbumFragment, a selection removes an item locally, and an activity is launched here so that a
 * successful result with request code 5 reloads the moment.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.AppUtils;
import com.BriraRio.xuetang.adapter.moment.MomentAdapter;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.ActivityResultCallback;
import com.BriraRio.xuetang.constants.BundleCallback;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.SelectionCallback;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.CommonMoment;
import com.BriraRio.xuetang.data.Moment;
import com.BriraRio.xuetang.data.MomentAlbumRequestInfo;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.UserInfoInMoment;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

public class MomentDetailFragment extends SplitScreenFragment implements BundleCallback, SelectionCallback, ActivityResultCallback {

    public final String TAG = MomentDetailFragment.class.getSimpleName();
    private RecyclerView recyclerView;

    private MomentAdapter adapter;
    private UserRole roleType;

    private StudentInfo studentInfo;
    private TeacherInfo teacherInfo;
    private UserInfoInMoment userInfo;

    /**
     * Holds 0 when no id was passed, and setupViews turns that into an exception.
     */
    private int momentId;
    /**
     * This list is handed to the adapter once and from then on is only changed in place, by the
     * load and by onSelected.
     */
    private List<Moment> moments;

    /**
     * requestMoment fills this object, and its common moment list is read only after a success
     * code.
     */
    private MomentAlbumRequestInfo albumRequest;
    private RequestManager requestHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument gives 0, which setupViews rejects later.
        momentId = getArguments().getInt("xt_intent_moment_id", 0);
        // A null role, or any role other than TEACHER or STUDENT, makes setupViews throw.
        roleType = (UserRole) getArguments().getSerializable("xt_intent_role_type");
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_class_moment_detail, container, false);
    }

    @Override
    public void bindViews(View rootView) {
        // setupViews sets a layout manager and adapter on this view, so bindViews must have run
        // before it.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_moment);

        XtActionBar actionBar = getXtActionBar();
        // Teachers on phones get the plain action bar colour, teachers on tablets keep the bar as
        // it is, and students get the title background style instead.
        if (roleType == UserRole.TEACHER) {
            if (!AppUtils.isTablet(getActivity())) {
                getXtActionBar().setBackgroundResource(ActionBarStyles.actionBarBackgroundColor);
            }
        } else if (roleType == UserRole.STUDENT) {
            ActionBarStyles.applyTitleBackground(actionBar);
        }

        actionBar.setTitle(R.string.xt_class_moment_detail);
    }

    @Override
    public void setupViews(View rootView) {
        userInfo = new UserInfoInMoment();
        albumRequest = new MomentAlbumRequestInfo();

        // The user sent with each request comes from the current role's login record. Teacher ids
        // go through CommonUtils.toInt, while student ids are used directly.
        if (roleType == UserRole.TEACHER) {
            teacherInfo = new XtUserDataControl(getActivity()).getLoginTeacher();
            userInfo.setId(CommonUtils.toInt(teacherInfo.getTeacher_id()));
            userInfo.setUserName(teacherInfo.getName());
            userInfo.setTeacher(true);
        } else if (roleType == UserRole.STUDENT) {
            studentInfo = new XtUserDataControl(getActivity()).getLoginStudent();
            userInfo.setId(studentInfo.getStudent_id());
            userInfo.setUserName(studentInfo.getName());
            userInfo.setTeacher(false);
        } else {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }

        // This is checked after the role, so an unknown role is reported first even when the id is
        // missing too.
        if(momentId == 0){
            throw new IllegalArgumentException("必须传递" + "MomentId" + "!!!");
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        moments = new ArrayList<>();
        // The fragment is passed for all three callback parameters, so bundles, selections and
        // activity launches from the list come back to the methods below.
        adapter = new MomentAdapter(getActivity(), moments, roleType, userInfo, this, this, this, null, null);
        recyclerView.setAdapter(adapter);

        requestHelper = new RequestManager(getActivity(), this);

        getAttachedFragments();
    }

    private void getAttachedFragments() {
        // The role is sent as the numeric value of TEACHER or STUDENT, picked from
        // userInfo.isTeacher(), which setupViews set from roleType.
        requestHelper.requestMoment(this.momentId, userInfo.getId(),
                userInfo.isTeacher() ? UserRole.TEACHER.getValue() : UserRole.STUDENT.getValue(), albumRequest, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int resultCode, String t) {

                // A non-zero result code leaves the current list and display untouched.
                if (resultCode == 0) {
                    List<CommonMoment> dataList = albumRequest.getCommonMomentList();
                    // The list is cleared and refilled instead of reassigned, so the instance
                    // given to the adapter is the one that holds the new data. Only row 0 is
                    // redrawn.
                    moments.clear();
                    moments.addAll(dataList);
                    adapter.notifyItemChanged(0);
                }
            }
        });
    }

    @Override
    public void onDataReceived(Bundle args) {
        // The album replaces this page using the SingleTask launch mode.
        getCallback().replaceFragment(AlbumFragment.class.getName(), args, LaunchMode.SingleTask);
    }

    @Override
    public void onSelected(int position) {
        //删除前端的DataList
        moments.remove(position);
        // The notify must use the same position that was just removed from the list, so that the
        // adapter's rows stay in step with the data.
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void onActivityResult2(Intent intent, int requestCode) {
        // The activity is started from the fragment so that its result is delivered to
        // onActivityResult below.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 with RESULT_OK starts a fresh load of the moment. Every result, including
        // this one, is then passed on to the superclass.
        if(requestCode == 05 && resultCode == Activity.RESULT_OK){
            getAttachedFragments();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Outstanding requests of this helper are cancelled when the view is torn down.
        requestHelper.cancel();
    }

    @Override
    public String getPageName() {
        return null;
    }

}
