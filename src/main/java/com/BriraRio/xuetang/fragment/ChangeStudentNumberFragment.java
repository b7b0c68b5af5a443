/*
 * Lets the logged-in student change their student number using a form with one text field and a
 * submit button. bindViews finds the views, then setupViews sets up the title and wires a text
 * watcher that enables the button only for acceptable input. A click sends the request through
 * requester. On success, the new number is zero-padded and saved into the stored student record,
 * and a local broadcast announces the change. The userDataControl and studentInfo fields are
 * filled only while the request parameters are built, and the success callback depends on that
 * order.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.BriraRio.R;
import com.BriraRio.data.Model;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.api.ApiUrls;
import com.BriraRio.xuetang.api.MomentParamsFactory;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

import java.util.regex.Pattern;

/**
 * Hosts the change-number form. On tablets it uses the host action bar; on phones it finishes its
 * activity after a successful change.
 */
public class ChangeStudentNumberFragment extends SplitScreenFragment {
    private XtActionBar actionBar;
    private Button changeButton;
    private EditText studentNumberInput;
    private RequestManager requester;
    private XtUserDataControl userDataControl;
    private StudentInfo studentInfo;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.xt_fragment_student_change_num, group, false);
    }

    @Override
    protected void bindViews(View view) {
        actionBar = (XtActionBar) view.findViewById(R.id.actionbar_student_change_num);
        changeButton = (Button) view.findViewById(R.id.btn_change_student_num);
        studentNumberInput = (EditText) view.findViewById(R.id.et_student_num);
    }

    @Override
    protected void setupViews(final View view) {
        final String titleText = getResources().getString(R.string.xt_change_student_num);

        // Kept in a field so onDestroy can cancel its requests.
        requester = new RequestManager(getActivity(), this);

        // On tablets the title goes to the action bar from getXtActionBar, and this layout's own
        // bar is hidden.
        if (AppUtils.isTablet(getActivity())) {
            getXtActionBar().setTitle(titleText);
            actionBar.setVisibility(View.GONE);
        } else {
            ActionBarStyles.applyTitleBackground(actionBar);
            actionBar.setTitle(titleText);
        }
        studentNumberInput.setFocusable(false);
        studentNumberInput.setFocusableInTouchMode(true);
        // Starts disabled because the field is empty and no text event has run yet.
        changeButton.setEnabled(false);
        studentNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (arg0 != null) {
                    // Only a non-zero one- or two-digit number that differs from the current one may be submitted
                    if (Pattern.matches("^\\d{1,2}$", arg0.toString())) {
                    // Reads the stored login student on every keystroke, so the comparison always
                    // uses the number as currently saved.
                    XtUserDataControl  userDataControl = new XtUserDataControl(getActivity());
                    String originalNumber = userDataControl.getLoginStudent().getStudentNumber();
                        if (originalNumber != null && originalNumber.length() > 0 ) {
                            // Compares numerically, so with a stored "07", typing "7" or "07" both
                            // give 7 and keep the button off, while "12" enables it. "00" parses
                            // to 0 and is refused.
                            if ((Integer.parseInt(arg0.toString()) == 0) || (Integer.parseInt(originalNumber) == Integer.parseInt(arg0.toString()))) {
                                changeButton.setEnabled(false);
                            } else {
                                changeButton.setEnabled(true);
                            }
                        } else {
                            // With no stored number, any value from 1 to 99 is accepted.
                            if (Integer.parseInt(arg0.toString()) == 0) {
                                changeButton.setEnabled(false);
                            } else {
                                changeButton.setEnabled(true);
                            }
                        }
                    }
                    else {
                        // Empty text, letters or three digits such as "123" fail the pattern and
                        // disable the button.
                        changeButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getAttachedFragments();
            }
        });
    }

    @Override
    public String getPageName() {
        return null;
    }

    private void getAttachedFragments() {
        // Building the parameters calls getFragmentManagerCompat, which fills userDataControl and
        // studentInfo. onSuccess relies on both fields being set here first.
        requester.request(1, ApiUrls.CHANGE_STUDENT_NUMBER_URL, MomentParamsFactory.getInstance().buildChangeStudentNumberParams(getFragmentManagerCompat(), studentNumberInput.getText().toString()), Model.class, new RequestCallback<Model>(getSafeContext()) {
            @Override
            public void onSuccess(Model result) {
                super.onSuccess(result);
                // Disabled after success so the same number is not submitted again until the text
                // changes.
                changeButton.setEnabled(false);
                ToastUtils.show(getActivity(), getResources().getString(R.string.xt_change_success));
                // Stores the typed value padded to two digits, so "7" is saved as "07".
                studentInfo.setStudentNumber(formatStudentNumber(studentNumberInput.getText().toString()));
                userDataControl.saveStudentInfo(studentInfo);
                // Components in the app that register for this action through
                // LocalBroadcastManager receive it.
                Intent intent = new Intent("xt_action_change_student_num");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                if (AppUtils.isTablet(getActivity())) {
                    // Clearing the text fires onTextChanged with an empty string, which fails the
                    // pattern and keeps the button disabled.
                    studentNumberInput.setText(null);
                    hideKeyboard(studentNumberInput);
                } else {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // Re-enabled so the user can retry with the same input.
                changeButton.setEnabled(true);
            }
        });
    }

    // Loads the logged-in student into the fields and returns its id
    private String getFragmentManagerCompat() {
        userDataControl = new XtUserDataControl(getActivity());
        studentInfo = userDataControl.getLoginStudent();
        // String concatenation turns the id into text for the request parameters.
        return "" + studentInfo.getStudent_id();
    }

    @Override
    public void onDestroy() {
        // Pending requests made through requester are cancelled before the fragment is torn down.
        requester.cancelAll();
        super.onDestroy();
    }

    // Pads single-digit numbers with a leading zero
    private String formatStudentNumber(String number) {
        int i = Integer.parseInt(number);
        // Parsing first drops leading zeros before padding, so "05" becomes 5 and returns "05",
        // and "12" stays "12".
        return i < 10 ? "0" + i : i + "";
    }

    protected void hideKeyboard(View view) {
        // Hides the keyboard using the window's decor view token rather than the passed view. If
        // the decor view does not exist yet, nothing is hidden.
        View vieww = getActivity().getWindow().peekDecorView();
        if (vieww != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(vieww.getWindowToken(), 0);
        }

    }
}
