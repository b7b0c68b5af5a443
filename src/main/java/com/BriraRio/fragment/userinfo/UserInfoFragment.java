/*
 * Account page that lists the current user's avatar, id, nickname, level, gender, age, interest
 * tags and phone-binding state, with rows that open editors. Views and listeners are bound in
 * onActivityCreated, and refreshUserInfo re-reads the user from userManager on every onResume, so
 * values saved by the editor pages appear on return. Row clicks map view ids to setting codes
 * through itemSettingCodes. Inside the user centre the code goes to resultListener; otherwise it
 * starts UserInformationSettingActivity with the code as the "SETTING" extra. Empty profile fields
 * show a red prompt and filled ones show in blue.
 */
package com.BriraRio.fragment.userinfo;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.SignInActivity;
import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.activity.UserInformationSettingActivity;
import com.BriraRio.activity.UserSecurityActivity;
import com.BriraRio.fragment.account.FragmentCallbacks;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.BriraRio.widget.AvatarView;

public class UserInfoFragment extends FragmentCallbacks {

    private ImageButton backButton;
    private RelativeLayout headerLayout, nicknameLayout, levelLayout, sexLayout, ageLayout, tasteLayout,securityLayout;
    private AvatarView avatarView;
    private TextView accountText,titleText,nicknameText, levelText, sexText, ageText,securityText, tasteText;

    /**
     * Blue marks filled values, gray an unset nickname, and red the empty fields that show the
     * 补足送积分 prompt.
     */
    private final int colorBlue = Color.parseColor("#ff288bbe");
    private final int colorGray = Color.parseColor("#ff838383");
    private final int colorRed = Color.parseColor("#F06463");

    private UserCentreActivity.BackListener backListener = new UserCentreActivity.BackListener() {
        @Override
        public void onBack() {
            exitPage(false);
        }
    };

    /**
     * Inside the user centre the back button clears the fragment stack through exitPage; elsewhere
     * it closes the activity.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isInUserCentre()) {
                exitPage(true);
            }else
            {
                getActivity().finish();
            }
        }
    };

    // 代表item的数组
    public SparseIntArray itemSettingCodes = new SparseIntArray(){{
        // Maps each row's view id to the setting code sent to resultListener or put in the SETTING
        // extra. For example, the nickname row gives 9.
        put(R.id.ll_header,6);// 修改头像
        put(R.id.ll_nickname,9);// 修改昵称
        put(R.id.ll_sex,8);// 修改性别
        put(R.id.ll_age,7);// 修改生日
        put(R.id.ll_level,13);// 修改等级
        put(R.id.ll_taste,14);// 修改感兴趣的书
    }};

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The default of -1 filters out ids that are not in the map; no stored code is -1.
            if (itemSettingCodes.get(v.getId(),-1) != -1)
            {
                if (isInUserCentre())
                {
                    if (resultListener != null)
                    {
                        // The host receives the row's code with null data and picks the editor
                        // from it.
                        resultListener.onFragmentResult(itemSettingCodes.get(v.getId()),null,UserInfoFragment.this);
                    }
                }else
                {
                    // Outside the user centre, the code travels as the int extra "SETTING" to a
                    // separate settings activity.
                    Intent intent = new Intent(getActivity(),UserInformationSettingActivity.class);
                    intent.putExtra("SETTING",itemSettingCodes.get(v.getId()));
                    getActivity().startActivity(intent);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me_userinfo, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {

        // 返回按钮
        backButton = (ImageButton)rootView.findViewById(R.id.btn_back_login);
        // embedded is inherited; when set, the back button is hidden but still takes its space
        // (INVISIBLE) and gets no listener.
        if(embedded)
            backButton.setVisibility(View.INVISIBLE);
        else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(backClickListener);
        }
        // 标题文字
        titleText = (TextView)rootView.findViewById(R.id.tv_page_title);
        titleText.setText(getString(R.string.my_account_new));
        UiHelper.applyTextStyle(titleText);

        //切换用户按钮
        RelativeLayout changeUser = (RelativeLayout)rootView.findViewById(R.id.btn_change_user);
        changeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                Intent intent = new Intent(getActivity(),SignInActivity.class);
                // Started for result on the host activity with request code 1, so that activity
                // receives the result, not this fragment.
                intent.putExtra("switch_user",123);
                getActivity().startActivityForResult(intent,1);
            }
        });

        // 用户名显示
        TextView userNameText = (TextView)rootView.findViewById(R.id.tv_username);
        UiHelper.applyTextStyle(userNameText);

        // 初始化各个item
        headerLayout = (RelativeLayout)rootView.findViewById(R.id.ll_header);
        nicknameLayout = (RelativeLayout)rootView.findViewById(R.id.ll_nickname);
        levelLayout = (RelativeLayout)rootView.findViewById(R.id.ll_level);
        sexLayout = (RelativeLayout)rootView.findViewById(R.id.ll_sex);
        ageLayout = (RelativeLayout)rootView.findViewById(R.id.ll_age);
        tasteLayout = (RelativeLayout)rootView.findViewById(R.id.ll_taste);
        // The security row is not in itemSettingCodes; it gets its own listener below.
        headerLayout.setOnClickListener(itemClickListener);
        nicknameLayout.setOnClickListener(itemClickListener);
        sexLayout.setOnClickListener(itemClickListener);
        ageLayout.setOnClickListener(itemClickListener);
        levelLayout.setOnClickListener(itemClickListener);
        tasteLayout.setOnClickListener(itemClickListener);

        // 初始化各个项的内容
        avatarView = (AvatarView)rootView.findViewById(R.id.avatarView);
        nicknameText = (TextView)rootView.findViewById(R.id.tv_nickname);
        levelText = (TextView)rootView.findViewById(R.id.tv_level);
        sexText = (TextView)rootView.findViewById(R.id.tv_sex);
        ageText = (TextView)rootView.findViewById(R.id.tv_age);
        securityText = (TextView)rootView.findViewById(R.id.tv_security);
        tasteText = (TextView)rootView.findViewById(R.id.tv_taste);
        accountText = (TextView)rootView.findViewById(R.id.meuserinfoNicknameView);
        securityLayout = (RelativeLayout)rootView.findViewById(R.id.layout_security);
        securityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // page to security setting
                if (AppUtils.isTablet(context)) {
                    if (resultListener != null)
                    {
                        resultListener.onFragmentResult(10,null,UserInfoFragment.this);
                    }
                } else {
                    Intent settingIntent = new Intent(getActivity(), UserSecurityActivity.class);
                    startActivity(settingIntent);
                }
                AnalyticsUtils.trackEvent(context,"我的页","我的账户页【账户安全】点击");
            }
        });
    }

    private void refreshUserInfo() {
        // Re-read on every resume so edits saved by the editor pages show up here.
        user = userManager.getCurrentUser();

        // 头像加载
        avatarView.loadAvatar(user.getAvatar());
        avatarView.setHeaddressImageResource(user.getHeaddressResource());

        // 用户id显示
        if(user.getUserId() != -1)
            accountText.setText("131" + user.getUserId());

        // 昵称解析
        if(!AppUtils.isEmpty(user.getUser_truename()))
        {
            nicknameText.setTextColor(colorBlue);
            nicknameText.setText(user.getUser_truename());
        }else
        {
            // Without a truename, AppUtils.getDisplayName is tried; if that is empty too, the row
            // shows 未填 in gray.
            String displayNameStr = AppUtils.getDisplayName(user);
            if(!AppUtils.isEmpty(displayNameStr))
            {
                nicknameText.setTextColor(colorBlue);
                nicknameText.setText(displayNameStr);
            }else
            {
                nicknameText.setTextColor(colorGray);
                nicknameText.setText("未填");
            }
        }

        // 兴趣标签显示
        if (!AppUtils.isEmpty(user.getTaste())) {
            tasteText.setTextColor(colorBlue);
            // Only the first tag is shown, followed by "..." when more exist. For example, "A,B,C"
            // shows "A...".
            String[] tags = user.getTaste().split(",");
            if (tags.length == 1) {
                tasteText.setText(tags[0]);
            } else if (tags.length > 1){
                tasteText.setText(tags[0] + "...");
            }
        } else {
            tasteText.setTextColor(colorRed);
            tasteText.setText("补足送积分");
        }

        // 等级显示
        if(user.getLevel() > 0)
        {
            levelText.setTextColor(colorBlue);
            levelText.setText("LV" + user.getLevel() + user.getTitle());
        }else
        {
            // A level of 0 or below shows LV1 with the fixed title 书童 in place of the user's own
            // level and title.
            levelText.setTextColor(colorBlue);
            levelText.setText("LV1" + "书童");
        }

        // 性别显示
        if(!AppUtils.isEmpty(user.getUser_gender()) && !user.getUser_gender().equals("0"))
        {
            sexText.setTextColor(colorBlue);
            // Empty, null or "0" already went to the red branch. "1" shows the boy string and
            // every other value shows the girl string.
            if(user.getUser_gender().equals("1"))
                sexText.setText(R.string.str_boy);
            else
                sexText.setText(R.string.str_girl);
        }else
        {
            sexText.setTextColor(colorRed);
            sexText.setText("补足送积分");
        }

        // 年龄显示
        if(!AppUtils.isEmpty(user.getUser_ages()) && !user.getUser_ages().equals("0000-00-00"))
        {
            ageText.setTextColor(colorBlue);
            // Whole days since the stored date, divided by 365 and truncated. For example, 3,700
            // days gives 10. The value 0000-00-00 counts as unset.
            int ageNum = (int)(AppUtils.getDaysSince(user.getUser_ages()) / 365);
            ageText.setText(ageNum + "周岁");
        }else
        {
            ageText.setTextColor(colorRed);
            ageText.setText("补足送积分");
        }

        // 手机认证显示
        if(user.getBindPhoneState() == 0)
        {
            securityText.setTextColor(colorRed);
            securityText.setText("补足送积分");
            securityText.setVisibility(View.VISIBLE);
        }else
        {
            securityText.setVisibility(View.GONE);
        }

        // Styles are applied after the text and colour are set, on every refresh.
        UiHelper.applyTextStyle(nicknameText);
        UiHelper.applyTextStyle(sexText);
        UiHelper.applyTextStyle(ageText);
    }


    /**
     * Fills the inherited user field from userManager, as refreshUserInfo also does before
     * drawing.
     */
    public void loadUser() {
        user = userManager.getCurrentUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    @Override
    public String getTitle() {
        return "用户信息页";
    }

    private void exitPage(boolean saveChange)
    {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the activity's fragment
        // back stack.
        getActivity().getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // After popping, the RefreshHeadImg action is broadcast to any registered receiver, and
        // then the host's back listener is cleared.
        Intent refreshIntent = new Intent("RefreshHeadImg");
        context.sendBroadcast(refreshIntent);
        ((UserCentreActivity) getActivity()).setBackListener(null);
    }
}
