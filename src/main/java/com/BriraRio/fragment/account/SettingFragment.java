package com.BriraRio.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.activity.UserCentreActivity;
import com.book.utils.AppUtils;
import com.book.utils.ConfigPrefs;

/**
 * 设置：仅 wifi 下载、护眼提醒、退出登录
 */
public class SettingFragment extends BaseUserFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = AppUtils.dpToPx(16, context);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText("设置");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        root.addView(title);

        root.addView(createSwitch("仅在wifi下下载", "wifi_button", ConfigPrefs.isWifiButtonOn(context)));
        root.addView(createSwitch("护眼提醒", "tired_button", ConfigPrefs.isTiredButtonOn(context)));

        if (!AppUtils.isGuest(context, currentUser)) {
            Button logout = new Button(context);
            logout.setText("退出登录");
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                }
            });
            root.addView(logout);
        }
        return root;
    }

    private CheckBox createSwitch(String text, final String key, boolean checked) {
        CheckBox box = new CheckBox(context);
        box.setText(text);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigPrefs.setBooleanFlag(context, key, isChecked);
            }
        });
        return box;
    }

    private void logout() {
        userStore.switchToVisitor("1");
        currentUser = userStore.getCurrentUser();
        context.sendBroadcast(new Intent("RefreshHeadImg"));
        if (getActivity() instanceof UserCentreActivity) {
            ((UserCentreActivity) getActivity()).recreate();
        } else {
            getActivity().finish();
        }
    }
}
