package com.BriraRio.fragment.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

/**
 * 用户名+密码+邮箱注册账号（BookstoreClient.register）
 */
public class RegisterFragment extends BaseAccountFragment {
    private EditText nameEdit;
    private EditText passwordEdit;
    private EditText emailEdit;

    @Override
    public String getTitle() {
        return "注册";
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        nameEdit = addEdit(content, "用户名", InputType.TYPE_CLASS_TEXT);
        passwordEdit = addEdit(content, "密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        emailEdit = addEdit(content, "邮箱", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button submit = new Button(getActivity());
        submit.setText("注册");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        content.addView(submit);
        rootView = content;
        return content;
    }

    private EditText addEdit(LinearLayout parent, String hint, int inputType) {
        EditText edit = new EditText(getActivity());
        edit.setHint(hint);
        edit.setInputType(inputType);
        parent.addView(edit);
        return edit;
    }

    private void submit() {
        final String name = nameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        final String email = emailEdit.getText().toString().trim();
        UiHelper.showDefaultLoading(getActivity());
        new Thread() {
            @Override
            public void run() {
                final String result = onlineApi.register(name, password, email, "", 0);
                UiHelper.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.dismissLoading();
                        if ("successful".equals(result)) {
                            ToastUtils.showToast(context, "注册成功");
                            if (getActivity() != null) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        } else {
                            ToastUtils.showToast(context, "9999".equals(result) ? "注册失败" : result);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public String getPageName() {
        return getTitle();
    }
}
