/*
 * Lets the user pick a teacher or student role. A tap disables both choices. A guest is asked to
 * sign in, with request code 17 for teacher or 18 for student, and onActivityResult resumes with
 * that role afterwards. A signed-in user with a bound phone sends the role choice to the server.
 * On success, the stored teacher or student record decides whether this is a returning role and
 * which screen opens next. New teachers, and returning teachers without a school, go through a
 * location lookup that opens a school or city picker.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.SignInActivity;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.dao.UserDbManager;
import com.daldaro.app.AppSettings;
import com.BriraRio.data.User;
import com.app.fragment.BaseFragment;
import com.BriraRio.xuetang.activity.SearchCityActivity;
import com.BriraRio.xuetang.activity.StudentCreateInfoActivity;
import com.BriraRio.xuetang.activity.StudentMainActivity;
import com.BriraRio.xuetang.activity.SwitchSchoolActivity;
import com.BriraRio.xuetang.activity.TeacherMainActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.amap.api.location.AMapLocationClient;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.LocationCallback;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

/**
 * 选择老师还是学生身份
 */
public class SelectRoleFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreate from getActivity and used for the database and data helpers created in
     * initViews and onActivityResult.
     */
    private Context context6;

    private XtUserDataControl dataControl;
    private ImageView teacherImageView, studentImageView;
    /**
     * Current user, read from the local user database in initViews and re-read after sign-in
     * returns; it must be non-null whenever verifyRole runs.
     */
    public User user;
    private UserDbManager userLoader;
    private RequestManager apiClient;
    
    /**
     * Replaced by a new client on each locateCity call.
     */
    private AMapLocationClient locationClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context6 = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.xt_fragment_select_role, container, false);


        initViews(view);
        return view;
    }

    private void initViews(View view) {

        // Tablets lay the two role images side by side.
        if (AppSettings.getInstance().isTablet()) {
            ((LinearLayout) view.findViewById(R.id.xtselectroleSelectRoleLayout)).setOrientation(LinearLayout.HORIZONTAL);
        }


        teacherImageView = (ImageView) view.findViewById(R.id.xtselectroleTeacherImageView);
        studentImageView = (ImageView) view.findViewById(R.id.xtselectroleStudentImageView);
        userLoader = new UserDbManager(context6);
        dataControl = new XtUserDataControl(context6);
        user = userLoader.getCurrentUser();

        
        teacherImageView.setOnClickListener(this);
        studentImageView.setOnClickListener(this);
    }


    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboard(v.getContext());
        // Both choices are disabled first so a second tap cannot start another flow. The guest and
        // unbound-phone paths re-enable them at once; the request path re-enables them when the
        // result arrives.
        studentImageView.setEnabled(false);
        teacherImageView.setEnabled(false);
        switch (v.getId()) {
            case R.id.xtselectroleTeacherImageView:
                AppUtils.hideKeyboard(getActivity());

                AnalyticsUtils.trackEvent(getActivity(), "学堂主页", "【我是老师】点击");
                // Guests get the sign-in prompt instead, and its request code tells
                // onActivityResult which role to continue with.
                if (!AppUtils.isGuest(context6, user)) {
                    verifyRole("t");
                }else {
                    promptLogin(17,1);

                    studentImageView.setEnabled(true);
                    teacherImageView.setEnabled(true);
                }
                break;
            case R.id.xtselectroleStudentImageView:
                AppUtils.hideKeyboard(getActivity());

                AnalyticsUtils.trackEvent(getActivity(), "学堂主页", "【我是学生】点击");
                if (!AppUtils.isGuest(context6, user)) {
                    verifyRole("s");
                }else {
                    promptLogin(18,2);
                    studentImageView.setEnabled(true);
                    teacherImageView.setEnabled(true);
                }
                break;
            default:
                // Any other view id is treated as a programming error.
                throw new UnsupportedOperationException("XuetangMainFragment.onClick:未处理View ID!!!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // 返回后重新读取当前用户，再按请求码继续选择身份
        switch (resultCode){
            case 4097:
            case 4099:
            case 4100:
                userLoader = new UserDbManager(context6);
                dataControl = new XtUserDataControl(context6);
                user = userLoader.getCurrentUser();
                switch (requestCode) {
                    case 17:
                        verifyRole("t");
                        break;
                    case 18:
                        verifyRole("s");
                        break;
                }
                break;
        }
    }

    /**
     * Only the dialog's confirm action launches sign-in, passing the request code through so
     * onActivityResult can resume the right role.
     */
    private void promptLogin(final int requestCode,final int intent){
        UiHelper.showConfirmationDialog(getActivity(), "未登录无法保存您的信息，\n请登录后继续", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), SignInActivity.class);
                in.putExtra("open_from","学堂页面");
                startActivityForResult(in,requestCode);

            }
        });
    }

    /**
     * isPreviousRole is true when the stored record for the chosen role belongs to the current
     * user. New teachers go to the location lookup with false, and new students to profile
     * creation. Returning teachers whose school id is not above zero go to the lookup with true;
     * others go to the teacher home. Returning students go to the student home.
     */
    private void openRoleHome(boolean isPreviousRole, boolean isTeacher, int userId) {
        if (!isPreviousRole) {
            if (isTeacher) {
                locateCity(false);//选择老师城市并加入学校
            } else {
                startActivity(new Intent(getActivity(), StudentCreateInfoActivity.class));
            }

        } else {
            if (isTeacher) {
                if (new XtUserDataControl(getActivity()).getLoginTeacher().getSch_id() <= 0) {
                    locateCity(true);
                } else {
                    startActivity(new Intent(getActivity(), TeacherMainActivity.class));
                }
            } else {
                Intent intent = new Intent(getActivity(), StudentMainActivity.class);
                startActivity(intent);
            }
        }

    }

    /**
     * Role is "t" for teacher or "s" for student. A bind phone state other than 1 only shows a
     * hint and re-enables the choices; no request is sent.
     */
    private void verifyRole(final String role) {

        if(user.getBindPhoneState()!=1){
            ToastUtils.show(getActivity(), "该账号未绑定，请前往\n'我的'—'账号安全'\n页面完成绑定后继续操作", Toast.LENGTH_SHORT);
            studentImageView.setEnabled(true);
            teacherImageView.setEnabled(true);
        }else {
            studentImageView.setEnabled(false);
            teacherImageView.setEnabled(false);
            apiClient = new RequestManager(getActivity(), this);
            UiHelper.showDefaultLoading(getActivity());
            try {
                apiClient.selectRole(dataControl, role, user.getUserId() + "", new BaseRequest.ResultCallback() {
                    @Override
                    public void onResult(int status, String errMsg) {
                        // On success, the stored teacher or student record is read back and its
                        // user id compared with the current user's to decide whether the role was
                        // already set up. Loading is dismissed and the choices re-enabled for
                        // every status.
                        if (status == 0) {
                            User localUser = new UserDbManager(getActivity()).getCurrentUser();
                            if (role.equals("t")) {
                                TeacherInfo teacherInfo = new XtUserDataControl(getActivity()).getLoginTeacher();
                                openRoleHome((teacherInfo != null && localUser != null && teacherInfo.getUserId() == localUser.getUserId()), role.equals("t"), user.getUserId());
                            } else {
                                StudentInfo studentInfo = new XtUserDataControl(getActivity()).getLoginStudent();
                                openRoleHome((studentInfo != null && localUser != null && studentInfo.getUserId() == localUser.getUserId()), role.equals("t"), user.getUserId());
                            }
                        }
                        UiHelper.dismissLoading();
                        studentImageView.setEnabled(true);
                        teacherImageView.setEnabled(true);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    
    /**
     * Starts a location request on a new client. A resolved city opens the school switcher with
     * that city, and a location error opens city search instead; isRegister is passed on to both
     * screens.
     */
    private void locateCity(final boolean isRegister) {
        locationClient = new AMapLocationClient(getActivity());
        LocationCallback locationCallback = new LocationCallback(locationClient) {
            @Override
            public void onCityResolved(String city) {
                Intent intent = new Intent(getActivity(), SwitchSchoolActivity.class);
                intent.putExtra("xt_teacher_is_register", isRegister);
                intent.putExtra("xt_intent_locol_city", city);
                startActivity(intent);
            }

            @Override
            public void onLocationError() {
                Intent intent = new Intent(getActivity(), SearchCityActivity.class);
                intent.putExtra("xt_teacher_is_register", isRegister);
                startActivity(intent);
            }
        };
        locationClient.setLocationListener(locationCallback);
        locationClient.startLocation();
    }

    /**
     * Returns the teacher choice view bound in initViews, which is null before onCreateView has
     * run.
     */
    public ImageView getTeacherImageView() {
        return teacherImageView;
    }
}
