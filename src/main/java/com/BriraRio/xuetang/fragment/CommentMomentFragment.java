/*
 * Lets a student or teacher write a comment on a moment and post it. The role comes from the
 * fragment arguments and picks both the layout and the action-bar control that acts as submit: the
 * right button for teachers, the right text for students. A text watcher keeps a length counter
 * current and enables submit only for non-blank text. Submitting posts the trimmed text with the
 * poster's role id. On success it returns the moment id, list position and text to the calling
 * activity as RESULT_OK and finishes it.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;

public class CommentMomentFragment extends ActionBarFragment {

    private EditText commentEdit;
    private TextView countView;

    private RequestManager apiClient;

    private UserRole role;

	/**
	 * Local role type; it shares its name with the constants UserRole, which is why that one is
	 * written here with its full package name.
	 */
	public enum UserRole { STUDENT, TEACHER }



    private boolean isTeacher() {
        return role == UserRole.TEACHER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any argument value other than the constants TEACHER, including a missing one, yields
        // STUDENT.
        role = (com.BriraRio.xuetang.constants.UserRole)getArguments().getSerializable("xt_intent_role_type") ==
                com.BriraRio.xuetang.constants.UserRole.TEACHER ? UserRole.TEACHER : UserRole.STUDENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View view = super.onCreateView(inflater, container,b);

        return view;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(isTeacher() ? R.layout.xt_fragment_comment_moment_teacher : R.layout.xt_fragment_comment_moment_student,container,false);
    }

    @Override
    protected void bindViews(View view) {
        commentEdit = (EditText)view.findViewById(R.id.xtpostmomentEditTxt);
        countView = (TextView)view.findViewById(R.id.xtpostmomentCountTxt);

    }

    @Override
    protected void setupViews(View view) {
        // Sets the counter once for the initial text, since the watcher only fires on later edits.
        countView.setText(getResources().getString(R.string.xt_edit_moment_text_count, commentEdit.getText().length(), CommonUtils.getMomentMaxLength(getActivity())));
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against the configured maximum; the text itself is not
                // cut.
                countView.setText(getResources().getString(R.string.xt_edit_moment_text_count, charSequence.length(), CommonUtils.getMomentMaxLength(getActivity())));

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also re-enables submit as soon as the text changes after a request has left it
                // disabled.
                updateSubmitState();
            }
        });
        // Sets the initial state, so with empty text submit starts disabled.
        updateSubmitState();
        if (getXtActionBar() != null) {
            if (isTeacher()) {
                getXtActionBar().getRightButton().setOnClickListener(submitClickListener);
            } else {
                getXtActionBar().getRightText().setOnClickListener(submitClickListener);
            }
        }
    }

    private void updateSubmitState() {
        if (getXtActionBar() != null) {
            // Whitespace-only text counts as empty.
            boolean isEnable = !TextUtils.isEmpty(commentEdit.getText().toString().trim());
            setSubmitEnabled(isEnable);
        }
    }

    private void setSubmitEnabled(boolean isEnabled) {
        if (getXtActionBar() != null) {
            if (isTeacher()) {
                getXtActionBar().getRightButton().setEnabled(isEnabled);
            } else {
                getXtActionBar().getRightText().setEnabled(isEnabled);
            }
        }
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
        	// The tapped control is disabled at once and stays disabled after the request returns,
        	// whatever the status; only a text change enables it again.
        	view.setEnabled(false);//防重复提交
            AppUtils.hideKeyboard(getActivity());

            UiHelper.showDefaultLoading(getActivity());
            // Without arguments, with moment id 0, or with a role id of -1, nothing is sent and
            // the handler returns.
            if (getArguments() == null) {
                return;
            }

            final int momentId = getArguments().getInt("xt_intent_moment_id", 0);
            final int position = getArguments().getInt("xt_moment_position_in_list");

            if (momentId != 0) {


                final int roleId = getRoleId();

                if (roleId == -1) {
                    return;
                }
                final String text = commentEdit.getText().toString().trim();
                // Created on the first submit and reused for later ones.
                if (apiClient == null) {
                    apiClient = new RequestManager(getActivity(), CommentMomentFragment.this);
                }
                UiHelper.showDefaultLoading(getActivity());
                // The same trimmed text sent here is handed back to the caller on success, so the
                // caller receives exactly what was posted.
                apiClient.postComment("r", momentId+"", text, isTeacher() ? com.BriraRio.xuetang.constants.UserRole.TEACHER : com.BriraRio.xuetang.constants.UserRole.STUDENT, roleId,
                        -1, false, new BaseRequest.ResultCallback() {
                            @Override
                            public void onResult(int status, String errMsg) {
                                view.setEnabled(false);//防连续请求
                                UiHelper.dismissLoading();

                                if (status == 0) {
                                    Intent intent = new Intent();
                                    Bundle b = new Bundle();
                                    b.putInt("xt_intent_moment_id", momentId);
                                    b.putInt("xt_moment_position_in_list", position);
                                    b.putString("xt_moment_comment_text", text);
                                    intent.putExtras(b);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                            }
                        });
            }
        }
    };

    /**
     * Teacher ids come from the stored teacher record through AppUtils.parseTeacherId, and student
     * ids straight from the stored student. -1 means there is no logged-in record for the current
     * role.
     */
    private int getRoleId() {
        if (isTeacher()) {
            TeacherInfo teacherInfo = new XtUserDataControl(getActivity()).getLoginTeacher();
            if (teacherInfo != null){
            	return AppUtils.parseTeacherId(teacherInfo.getTeacher_id());
            }
        } else {
            StudentInfo studentInfo = new XtUserDataControl(getActivity()).getLoginStudent();
            if(studentInfo!=null){
                return studentInfo.getStudent_id();
            }
        }
        return -1;
    }

	@Override
	public String getPageName() {
		return null;
	}
}
