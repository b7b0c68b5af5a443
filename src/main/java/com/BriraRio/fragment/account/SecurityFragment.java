package com.BriraRio.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.activity.ChangePhoneFirstStepPhoneActivity;
import com.BriraRio.activity.UserChangePasswdActivity;

/**
 * 账户安全：绑定的手机号，修改密码、更换手机号
 */
public class SecurityFragment extends BaseAccountFragment {

    @Override
    public String getTitle() {
        return "账户安全";
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        TextView phone = new TextView(getActivity());
        String mobile = currentUser == null ? null : currentUser.getMobile();
        phone.setText(mobile == null || mobile.length() == 0 ? "未绑定手机号" : "手机号：" + mobile);
        content.addView(phone);
        content.addView(button("修改密码", new Intent(getActivity(), UserChangePasswdActivity.class).putExtra("pwdFlag", true)));
        content.addView(button("更换手机号", new Intent(getActivity(), ChangePhoneFirstStepPhoneActivity.class)));
        rootView = content;
        return content;
    }

    private Button button(String text, final Intent intent) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        return button;
    }

    @Override
    public String getPageName() {
        return getTitle();
    }
}
