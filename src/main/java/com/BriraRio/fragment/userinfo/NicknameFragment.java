/*
 * Edits the nickname, stored in the user's truename field, and keeps it to 15 characters while
 * typing. initViews fills the input from the stored value and then attaches the TextWatcher, which
 * updates the count label and cuts overlong input. Finish sends the trimmed text to USER_INFO_URL;
 * success writes it into the inherited user object, saves it via userManager and leaves the page.
 * On failure the server's error text is shown. Leaving hides the soft keyboard, then either
 * reports to the UserCentreActivity host through resultListener or finishes the activity.
 */
package com.BriraRio.fragment.userinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class NicknameFragment extends FragmentCallbacks {

    private ImageButton backButton, clearButton;
    private Button finishButton;
    private EditText nicknameInput;
    private TextView titleText, limitText;
    /**
     * Installed on UserCentreActivity in onCreateView so the host's back action runs exitPage;
     * exitPage removes it.
     */
    private UserCentreActivity.BackListener backListener = new UserCentreActivity.BackListener() {
        @Override
        public void onBack() {
            exitPage(false);
        }
    };

    /**
     * temp keeps the text object handed to beforeTextChanged, and its length is read later in
     * onTextChanged and afterTextChanged.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Shows length over the 15-character limit, for example "12/15".
            limitText.setText(temp.length() + "/15");
        }

        @Override
        public void afterTextChanged(Editable s) {
            /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
            selectionStart = nicknameInput.getSelectionStart();
            selectionEnd = nicknameInput.getSelectionEnd();
            // Past 15 characters, the character just before the cursor is removed. For example,
            // typing a 16th character at the end leaves the cursor at 16, so range 15 to 16 is
            // deleted and the cursor goes back to 15.
            if (temp.length() > 15) {
                ToastUtils.show(context, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT);
                // With the cursor at position 0 nothing is deleted, and only the toast is shown.
                if (selectionStart > 0) {
                    // Deleting from s changes the field's own text, so this watcher runs again
                    // with the shorter text and stops once the length is 15 or less.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    // The text is set again and the cursor is moved one step left, so it stays
                    // where the removed character was.
                    nicknameInput.setText(s);
                    nicknameInput.setSelection(tempSelection);
                }
            }

        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back_login:
                    exitPage(true);
                    break;
                case R.id.btn_clear:
                    // Clearing also goes through the TextWatcher, so the counter drops to 0/15.
                    nicknameInput.setText("");
                    break;
                case R.id.btn_finish:
                    // Whitespace-only input counts as empty and is rejected with a toast.
                    if (!nicknameInput.getText().toString().trim().isEmpty()) {
                        UiHelper.showDefaultLoading(context);
                        saveNickname();
                    } else {
                        ToastUtils.show(context, "昵称不能为空",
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
        // Inflated and returned here, while the views are bound later in onActivityCreated through
        // initViews.
        rootView = inflater.inflate(R.layout.fragment_userinfo_info_nickname,
                container, false);
        if (isInUserCentre()) {
            ((UserCentreActivity) getActivity()).setBackListener(backListener);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // 返回按钮
        backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(clickListener);

        // 页面标题
        titleText = (TextView) rootView.findViewById(R.id.tv_page_title);
        titleText.setText("编辑昵称");
        UiHelper.applyTextStyle(titleText);

        // 完成按钮
        finishButton = (Button) rootView.findViewById(R.id.btn_finish);
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(clickListener);
        UiHelper.applyTextStyle(finishButton);

        // 删除按钮
        clearButton = (ImageButton) rootView.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(clickListener);

        // 限制提示
        limitText = (TextView) rootView.findViewById(R.id.tv_limit);
        UiHelper.applyTextStyle(limitText);

        // 输入框
        nicknameInput = (EditText) rootView.findViewById(R.id.et_nickname);
        UiHelper.applyTextStyle(nicknameInput);
        // Prefills before the watcher is attached, so this setText skips the length check. A
        // stored value longer than 15 is shown in full, for example as "20/15".
        if (user.getUser_truename() != null) {
            nicknameInput.setText(user.getUser_truename());
            limitText.setText(user.getUser_truename().length() + "/15");
        }

        nicknameInput.addTextChangedListener(textWatcher);
    }


    /**
     * Fills the inherited user field from userManager; initViews and saveNickname dereference it.
     */
    public void loadUser() {
        user = userManager.getCurrentUser();
    }

    private void saveNickname() {
        // Final so the success callback stores exactly the trimmed value that was sent.
        final String nickname = nicknameInput.getText().toString().trim();
        // Only the nickname slot is filled; the last argument is -1, where GenderFragment passes
        // its gender code.
        Map<String, String> params = RequestParams.buildUserInfoParams(user, nickname, null, -1, -1);
        RequestManager requestManager = new RequestManager(getActivity(), getActivity());
        requestManager.request(1, Urls.USER_INFO_URL, params, Model.class, new RequestCallback<Model>(getRequestHost()) {
            @Override
            public void onSuccess(Model data) {
                super.onSuccess(data);
                // The local user changes only after the server accepts, then it is persisted for
                // other pages to read.
                user.setUser_truename(nickname);
                userManager.saveUser(user);
                exitPage(false);
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                super.onFailure(errorCode, errorString);
                // The server's error string is shown after the base callback has handled the
                // failure.
                ToastUtils.show(context, errorString);
            }
        });
    }

    @Override
    public String getTitle() {
        return null;
    }

    private void exitPage(boolean saveChange) {
        // The keyboard is hidden first so it does not stay open over the next page or after the
        // activity closes.
        hideSoftInput(null);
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
