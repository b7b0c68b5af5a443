/*
 * Lets the logged-in teacher rename themselves. initFragment reads the current name from the
 * intent bundle, hands the same bundle to TeacherChangeNameFragment and loads the teacher record.
 * setupActionBar adds a disabled save button and registers this activity as the fragment's edit
 * listener. Each edit re-checks whether saving is allowed and rebinds the click to submit the
 * latest text. On status 0 the space-stripped name is stored in the local teacher record and the
 * screen closes.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.fragment.TeacherChangeNameFragment;
import com.BriraRio.xuetang.fragment.TeacherChangeNameFragment.OnNameEditListener;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 教师修改姓名
 */
public class TeacherChangeNameActivity extends AbsFragmentContainerActivity
		implements TeacherChangeNameFragment.OnNameEditListener {

	private ImageButton saveButton;

	private TeacherChangeNameFragment nameFragment;

	private XtUserDataControl userDataControl;
	private TeacherInfo teacher;

	private RequestManager classApi;

	// 储存从上个页面传过来的名字
	private String originalName;

	@Override
	protected void initFragment(Bundle savedInstanceState) {

		Bundle bundle = getIntent().getBundleExtra("xt_intent_name");

		originalName = bundle.getString("xt_intent_name");

		nameFragment = new TeacherChangeNameFragment();

		addFragment(nameFragment, bundle);

		classApi = new RequestManager(getApplicationContext(), this);

		userDataControl = new XtUserDataControl(getApplicationContext());
		teacher = userDataControl.getLoginTeacher();
	}

	@Override
	protected void setupActionBar(XtActionBar actionBar) {
		ActionBarStyles.applyDefault(actionBar);
		actionBar.setTitle(R.string.xt_change_name);
		saveButton = actionBar.setRightImageButton(
				R.drawable.xt_selector_btn_save, true);
		saveButton.setEnabled(false);
		// nameFragment is created in initFragment, so this needs initFragment to have run first.
		nameFragment.setListener((OnNameEditListener) TeacherChangeNameActivity.this);
	}

	@Override
	public void onNameEdited(String name, final String editName) {
		refreshSaveState(name, editName);
		// Rebound on every edit so a tap submits the editName from the most recent callback.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(getApplicationContext());
				submitName(editName);
			}

		});
	}

	@Override
	protected String getPageName() {
		return null;
	}

	private void handleNameResult(int statusCode, String string) {
		if (statusCode == 0) {
			// string is the submitted editName passed in by submitName, not the server response.
			// It is stripped the same way as the request value, so the local copy matches what was
			// sent.
			teacher.setName(CommonUtils.removeSpaces(string));
			userDataControl.saveTeacherInfo(teacher);
			saveButton.setEnabled(false);
			ToastUtils.showToast(getApplicationContext(),
					getResources().getString(R.string.xt_change_success), Toast.LENGTH_SHORT);
			finish();
		} else {
			saveButton.setEnabled(true);
		}
	}

	private void submitName(final String editName) {
		// Disabled before sending to block duplicate taps, and re-enabled only on a non-zero
		// status. If teacher_id fails to parse or the request throws, the button stays disabled.
		saveButton.setEnabled(false);
		try {
			classApi.updateTeacherName(Integer.parseInt(teacher.getTeacher_id()),
					CommonUtils.removeSpaces(editName), new BaseRequest.ResultCallback() {

						@Override
						public void onResult(int statusCode, String string) {
							handleNameResult(statusCode, editName);
						}

					});
		} catch (Exception e) {
			// 忽略请求异常
		}
	}

	private void refreshSaveState(String name, String editName) {
		// Input that is blank or only spaces always disables save. Otherwise save stays off when
		// editName exactly equals originalName; for example, an original "Li" edited back to "Li"
		// leaves it disabled.
		if (AppUtils.isEmpty(CommonUtils.removeSpaces(name))) {
			saveButton.setEnabled(false);
		} else if (!AppUtils.isEmpty(CommonUtils.removeSpaces(name))
				&& editName.equals(originalName)) {
			saveButton.setEnabled(false);
		} else {
			saveButton.setEnabled(true);
		}
	}

}
