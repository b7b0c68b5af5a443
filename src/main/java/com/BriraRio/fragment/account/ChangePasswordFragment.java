package com.BriraRio.fragment.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.BriraRio.R;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.Model;
import com.BriraRio.data.SmsCodeBit;
import com.solvolix.net.RequestCallback;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码（已登录，isChangePwd）或找回密码（手机号+验证码）
 */
public class ChangePasswordFragment extends BaseAccountFragment {
    private EditText accountEdit;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private boolean changePwdMode;

    @Override
    public String getTitle() {
        return changePwdMode ? "修改密码" : "找回密码";
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        changePwdMode = getArguments() == null || getArguments().getBoolean("isChangePwd", true);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        accountEdit = addEdit(content, "手机号", InputType.TYPE_CLASS_PHONE);
        oldPasswordEdit = addEdit(content, changePwdMode ? "原密码" : "验证码",
                changePwdMode ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_NUMBER);
        Button sendCode = new Button(getActivity());
        sendCode.setText(R.string.str_btn_checkcode);
        sendCode.setVisibility(changePwdMode ? View.GONE : View.VISIBLE);
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        content.addView(sendCode);
        newPasswordEdit = addEdit(content, "新密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        accountEdit.setVisibility(changePwdMode ? View.GONE : View.VISIBLE);
        Button submit = new Button(getActivity());
        submit.setText("确定");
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

    /** 与验证码登录相同：先取校验位，再发送验证码 */
    private void sendCode() {
        getRequestManager().fetchSmsCodeBit(accountEdit.getText().toString().trim(), new RequestCallback<SmsCodeBit>(context) {
            @Override
            public void onSuccess(SmsCodeBit bit) {
                super.onSuccess(bit);
                getRequestManager().sendMobileCheckCode(SignInFragment.appendCheckCode(bit.getMobile(), bit.getBit()),
                        new RequestCallback<Model>(context));
            }
        });
    }

    private void submit() {
        final Map<String, String> map = new HashMap<String, String>();
        if (changePwdMode) {
            map.put("user_id", String.valueOf(currentUser.getUserId()));
            map.put("old_password", oldPasswordEdit.getText().toString());
        } else {
            map.put("mobile", accountEdit.getText().toString());
            map.put("code", oldPasswordEdit.getText().toString());
        }
        map.put("new_password", newPasswordEdit.getText().toString());
        if (newPasswordEdit.getText().length() < 6) {
            ToastUtils.showToast(context, "密码至少6位");
            return;
        }
        UiHelper.showDefaultLoading(getActivity());
        new Thread() {
            @Override
            public void run() {
                final BaseModel model = onlineApi.revisePassword(map);
                UiHelper.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.dismissLoading();
                        if ("0".equals(model.getStatuscode())) {
                            ToastUtils.showToast(context, "密码已修改");
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else {
                            ToastUtils.showToast(context, model.getError() == null ? "修改失败" : model.getError());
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
