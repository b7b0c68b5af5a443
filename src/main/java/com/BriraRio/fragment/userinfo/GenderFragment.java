/*
 * Lets the user pick one of two gender codes and uploads it as the profile gender. Views are bound
 * in onActivityCreated, and the click listener then keeps selectedGender and the selected state of
 * the two image buttons in step. Finish sends selectedGender through RequestParams to
 * USER_INFO_URL. Only on success is the inherited user object changed, saved through userManager
 * and the page left. exitPage either reports back to the hosting UserCentreActivity through
 * resultListener or finishes the activity.
 */
package com.BriraRio.fragment.userinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.data.Model;
import com.BriraRio.fragment.account.FragmentCallbacks;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.Map;

public class GenderFragment extends FragmentCallbacks {

    private ImageButton backButton, boyButton, girlButton;
    private Button finishButton;
    private TextView titleText;

    // 选中的性别, 默认未选中
    private int selectedGender = 0;

    /**
     * Registered with UserCentreActivity in onCreateView so the activity's back action leaves this
     * page through exitPage; exitPage clears it again.
     */
    private UserCentreActivity.BackListener backListener = new UserCentreActivity.BackListener() {
        @Override
        public void onBack() {
            exitPage(false);
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back_login:
                    exitPage(true);
                    break;
                case R.id.btn_boy:
                    // 1 and 2 are the codes sent to the server and matched again in initViews; 0
                    // means nothing chosen yet.
                    selectedGender = 1;
                    // Selecting one button clears the other, so at most one shows as chosen.
                    boyButton.setSelected(true);
                    girlButton.setSelected(false);
                    break;
                case R.id.btn_gril:
                    selectedGender = 2;
                    girlButton.setSelected(true);
                    boyButton.setSelected(false);
                    break;
                case R.id.btn_finish:
                    // With no choice nothing is sent; a toast only asks the user to pick a gender.
                    if (selectedGender != 0) {
                        UiHelper.showDefaultLoading(context);
                        saveGender();
                    } else {
                        ToastUtils.show(context, "请选择性别",
                                Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userinfo_info_sex,
                container, false);
        // The back listener is hooked up only when the page runs inside the user centre.
        if (isInUserCentre()) {
            ((UserCentreActivity) getActivity()).setBackListener(backListener);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs here, not in onCreateView, and it dereferences the inherited user field,
        // so user must already be set, for example by loadUser.
        initViews();
    }

    private void initViews() {
        // 返回按钮
        backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(clickListener);

        // 页面标题
        titleText = (TextView) rootView.findViewById(R.id.tv_page_title);
        titleText.setText("选择性别");
        UiHelper.applyTextStyle(titleText);

        // 完成按钮
        finishButton = (Button) rootView.findViewById(R.id.btn_finish);
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(clickListener);
        UiHelper.applyTextStyle(finishButton);

        // 男生按钮
        boyButton = (ImageButton)rootView.findViewById(R.id.btn_boy);
        boyButton.setOnClickListener(clickListener);

        // 女生按钮
        girlButton = (ImageButton)rootView.findViewById(R.id.btn_gril);
        girlButton.setOnClickListener(clickListener);

        // 初始化选中项
        if (user.getUser_gender() != null) {
                if (user.getUser_gender().equals("1")) {
                    boyButton.setSelected(true);
                    selectedGender = 1;
                } else if (user.getUser_gender().equals("2")) {
                    girlButton.setSelected(true);
                    selectedGender = 2;
                }
        }
    }


    /**
     * Fills the inherited user field from userManager; initViews and saveGender both read that
     * field.
     */
    public void loadUser() {
        user = userManager.getCurrentUser();
    }

    private void saveGender() {
        // The other arguments stay null or -1. NicknameFragment calls the same builder with a
        // nickname and -1 in this last position.
        Map<String, String> params = RequestParams.buildUserInfoParams(user, null, null, -1, selectedGender);
        RequestManager requestManager = new RequestManager(getActivity(), getActivity());
        requestManager.request(1, Urls.USER_INFO_URL, params, Model.class, new RequestCallback<Model>(getRequestHost()) {
            @Override
            public void onSuccess(Model data) {
                super.onSuccess(data);
                // Checked before setUser_gender, so the toast appears only on the first save of a
                // gender. For example, empty to 1 shows it, but 1 to 2 does not.
                if(TextUtils.isEmpty(user.getUser_gender()))
                {
                    ToastUtils.show(getActivity(), R.string.str_integration_ten,
                            Toast.LENGTH_LONG);
                }
                // The local copy changes only after the server accepts. It is then persisted, so
                // UserInfoFragment shows the new value when it re-reads the user on resume.
                user.setUser_gender(selectedGender + "");
                userManager.saveUser(user);
                exitPage(false);
            }
        });
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Inside the user centre, control goes back through resultListener with code 0 and the back
     * listener is dropped; with no resultListener nothing happens there. Outside it the whole
     * activity finishes.
     */
    private void exitPage(boolean saveChange) {
        if (isInUserCentre()) {
            if (resultListener != null) {
                resultListener.onFragmentResult(0, null, this);
                ((UserCentreActivity) getActivity()).setBackListener(null);
            }
        } else {
            getActivity().finish();
        }
    }

}
