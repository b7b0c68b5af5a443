/*
 * Edits the logged-in teacher's name. The current name arrives as an argument and is shown as the
 * hint while the field starts empty, with input limited by a length filter built with 8. On
 * tablets the fragment owns a save button in the shared action bar: onResume adds and binds it,
 * onStop hides it, and NameTextWatcher enables it only for non-blank text that differs from the
 * current name. Saving sends the name without spaces, stores it locally and broadcasts it. On
 * phones each edit is passed to OnNameEditListener instead.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.activity.MaxLengthInputFilter;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class TeacherChangeNameFragment extends SplitScreenFragment {

    /**
     * Read once in bindViews; it chooses between the tablet save-button flow and the phone
     * listener flow.
     */
    private boolean isTablet;
    private EditText nameInput;
    private ImageView clearButton;
    private XtActionBar actionBar;
    private ImageButton saveButton;
    private RequestManager requestManager;
    private XtUserDataControl userData;
    private TeacherInfo teacher;
    private OnNameEditListener listener;
    /**
     * Last saved name: taken from the arguments at start, then replaced by the raw typed text
     * after each successful save. The watcher compares input against it to decide whether saving
     * would change anything.
     */
    private String name;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_teacher_change_name, container, false);
    }

    @Override
    public void bindViews(View view) {
        isTablet = AppUtils.isTablet(getActivity());
        actionBar = getXtActionBar();
        nameInput = (EditText) view.findViewById(R.id.tv_teachername);
        clearButton = (ImageView) view.findViewById(R.id.img_delete_text);
    }

    @Override
    public void setupViews(View view) {
        nameInput.setFilters(new InputFilter[]{new MaxLengthInputFilter(8, getActivity())});
        clearButton.setVisibility(View.GONE);

        userData = new XtUserDataControl(getActivity());
        teacher = userData.getLoginTeacher();

        requestManager = new RequestManager(getActivity(), this);

        if (isTablet) {
            actionBar.setTitle(getResources().getString(R.string.xt_change_name));
        }

        // The name is shown only as a hint, so the field starts empty and the save button starts
        // disabled.
        name = getArguments().getString("xt_intent_name");
        nameInput.setHint(name);

        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.requestFocus();

        nameInput.addTextChangedListener(new NameTextWatcher());

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.notifyClick(getActivity());
                nameInput.setText("");
            }
        });
    }

    public void hideKeyboard(View v) {
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    class NameTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            // Blankness is judged after removing spaces, so "   " counts as empty, but equality
            // with name uses the raw text. Example: with name Li, typing Li disables save but
            // shows clear, and typing Lin enables save.
            if (isTablet) {
                if (AppUtils.isEmpty(CommonUtils.removeSpaces(editable.toString()))) {
                    saveButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                } else if (!AppUtils.isEmpty(CommonUtils.removeSpaces(editable.toString())) && nameInput.getText().toString().equals(name)) {
                    saveButton.setEnabled(false);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    saveButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            } else {
                // On phones the text goes to the listener, which must be set before typing; both
                // arguments carry the same current text.
                listener.onNameEdited(editable.toString(), nameInput.getText().toString());
                // Here emptiness uses the raw text, and both non-empty branches just show the
                // clear button.
                if (AppUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else if (!AppUtils.isEmpty(editable.toString()) && nameInput.getText().toString().equals(name)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled and the keyboard is hidden; on tablets the action-bar
        // button is also hidden.
        requestManager.cancel();
        if (isTablet) {
            saveButton.setVisibility(View.GONE);
        }
        hideKeyboard(nameInput);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (isTablet) {
            // The button is fetched again on every resume because onStop replaces it. Its enabled
            // state is recomputed against teacher.getName() rather than name.
            saveButton = actionBar.setRightImageButton(R.drawable.xt_selector_btn_save, true);
            saveButton.setVisibility(View.VISIBLE);
            if (nameInput.getText() != null && !nameInput.getText().toString().equals(teacher.getName()) && nameInput.getText().toString().length() > 0) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
            bindSaveButton();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (isTablet) {
            // Leaving the screen hides the shared button and resets it to enabled.
            saveButton = actionBar.setRightImageButton(R.drawable.xt_selector_btn_save, false);
            saveButton.setVisibility(View.INVISIBLE);
            saveButton.setEnabled(true);
        }
        super.onStop();
    }

    private void bindSaveButton() {
        if (isTablet) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.notifyClick(getActivity());
                    // Disabled at once so repeated taps send only one request; a failure enables
                    // it again.
                    saveButton.setEnabled(false);
                    try {
                        // The id is parsed and the name is sent with spaces removed. Any exception
                        // thrown before the request is queued is caught and discarded.
                        requestManager.updateTeacherName(Integer.parseInt(teacher.getTeacher_id()), CommonUtils.removeSpaces(nameInput.getText().toString()), new BaseRequest.ResultCallback() {
                            @Override
                            public void onResult(int status, String errorMsg) {
                                if (status == 0) {
                                    ToastUtils.show(getActivity(), getResources().getString(R.string.xt_change_success), 0);
                                    // On success the raw text becomes the new name and hint, and
                                    // the field is cleared, which through the watcher leaves save
                                    // disabled. The stored teacher gets the form without spaces,
                                    // while the broadcast carries the raw text.
                                    name = nameInput.getText().toString();
                                    nameInput.setText("");
                                    nameInput.setHint(name);
                                    teacher.setName(CommonUtils.removeSpaces(name));
                                    userData.saveTeacherInfo(teacher);
                                    saveButton.setEnabled(false);
                                    Intent intent = new Intent("xt_action_teacher_changename");
                                    intent.putExtra("xt_intent_name", name);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);// 发送广播
                                } else {
                                    saveButton.setEnabled(true);
                                }
                            }
                        });
                    } catch (Exception e) {}
                }
            });
        }
    }

    public void setListener(OnNameEditListener listener) {
        this.listener = listener;
    }

    public interface OnNameEditListener {
        void onNameEdited(String text, String filterText);
    }
}
