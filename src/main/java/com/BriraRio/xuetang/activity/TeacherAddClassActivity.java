/*
 * Lets a teacher change the class number and grade of an existing class, or hosts the add-class
 * form, depending on an integer mode read from the launching intent. initFragment reads the mode
 * and, outside add mode, the serialized ClassInfo whose number and grade seed the classNum and
 * grade fields, then attaches TeacherAddClassFragment with those arguments. In change mode,
 * setupActionBar creates a disabled save button and registers this activity as the fragment's
 * listener, so each selection updates the fields and re-evaluates saving. A save with status 0
 * broadcasts a local class-info-changed action and closes the screen.
 */
package com.BriraRio.xuetang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.fragment.TeacherAddClassFragment;
import com.BriraRio.xuetang.fragment.TeacherAddClassFragment.OnClassSelectedListener;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 用户添加班级、修改班级号Activity
 * 模式：1 修改班级号和年级，2 添加班级
 */
public class TeacherAddClassActivity extends AbsFragmentContainerActivity
		implements TeacherAddClassFragment.OnClassSelectedListener {

	private ImageButton saveButton;

	private TeacherAddClassFragment classNumberFragment;

	private XtUserDataControl userDataControl;
	private RequestManager classApi;

	/**
	 * Current selection: it starts as the stored class values and is replaced on each
	 * onClassSelected call.
	 */
	private int classNum;
	private int grade;

	private TeacherInfo teacher;
	private ClassInfo classInfo;

	/**
	 * 1 means change and 2 means add. Any other value, including 3 when the extra is absent, takes
	 * the class-info branch below but gets neither a title nor a save button.
	 */
	private int intentMode;

	private static final int MODE_CHANGE_CLASS = 1;
	private static final int MODE_ADD_CLASS   = 2;

	@Override
	protected void initFragment(Bundle savedInstanceState) {

		Bundle agrs = new Bundle();

		// 获取Activity传值
		intentMode = getIntent().getIntExtra(
				"xt_intent_add_class_intent", 3);

		classNumberFragment = new TeacherAddClassFragment();

		// 只有修改班级+年级时才传值
		if(intentMode != MODE_ADD_CLASS) {
			Bundle bundle = getIntent().getBundleExtra("xt_intent_class_info");
			classInfo = (ClassInfo) bundle.getSerializable("xt_intent_class_info");
			agrs.putSerializable("xt_intent_class_info", classInfo);

			// 获取班级号和年级号
			classNum = classInfo.getClass_num();
			grade    = classInfo.getGrade();

		}

		// The fragment gets the mode along with the class info.
		agrs.putInt("xt_intent_add_class_intent", intentMode);

		classApi = new RequestManager(getApplicationContext(), this);

		addFragment(classNumberFragment, agrs);
	}

	@Override
	protected void setupActionBar(XtActionBar actionBar) {
		ActionBarStyles.applyDefault(actionBar);

		// Relies on intentMode and classNumberFragment already having been set by initFragment.
		setupModeActionBar(actionBar);

		userDataControl = new XtUserDataControl(this);
		teacher = userDataControl.getLoginTeacher();
	}

	@Override
	public void onClassSelected(String classNumber, String gradeNumber) {
		// Both strings must be decimal integers, or parseInt throws NumberFormatException.
		grade = Integer.parseInt(gradeNumber);
		classNum = Integer.parseInt(classNumber);

		updateSaveButton();
		// The click listener is rebound on each selection and reads classNum and grade only when
		// tapped, so the latest selection is the one submitted.
		bindSaveClick();
	}

	private void submitClass() {
		// Disabled before sending so a second tap cannot send a duplicate request;
		// handleSaveResult re-enables it on a non-zero status.
		saveButton.setEnabled(false);
		try {
			// teacher_id is a string and must parse as an int. If that or the request throws, the
			// exception is swallowed and the button stays disabled.
			classApi.changeClass(Integer.parseInt(teacher.getTeacher_id()),
					classInfo.getClass_id(), teacher.getSch_id(), classNum, grade,
					new BaseRequest.ResultCallback() {

						@Override
						public void onResult(int statusCode, String string) {
							handleSaveResult(statusCode);
						}

					});
		} catch (Exception e) {
			// 忽略请求异常
		}
	}

	private void bindSaveClick() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(getApplicationContext());
				submitClass();
			}

		});
	}

	private void handleSaveResult(int statusCode) {
		// Status 0 counts as success. The broadcast goes out before finish so that receivers of
		// this local action can reload class data.
		if (statusCode == 0) {
			Intent intent = new Intent("xt_local_broadcast_action_class_info_changed");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			ToastUtils.showToast(getApplicationContext(),
					getResources().getString(R.string.xt_change_success), Toast.LENGTH_SHORT);
			finish();
		} else {
			saveButton.setEnabled(true);
		}
	}

	private void updateSaveButton() {
		// For example, stored grade 3 class 2 with grade 3 class 2 selected keeps save disabled,
		// and selecting class 5 enables it.
		if (classNum == classInfo.getClass_num()
				&& grade == classInfo.getGrade()) {
			saveButton.setEnabled(false);
		} else {
			saveButton.setEnabled(true);
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}
	
	/**
	 * 设置ActionBar样式
	 */
	private void setupModeActionBar(XtActionBar actionBar) {

		// Only change mode creates saveButton and registers the listener.
		if (intentMode == MODE_CHANGE_CLASS) {
			saveButton = actionBar.setRightImageButton(
					R.drawable.xt_selector_btn_save, true);
			saveButton.setEnabled(false);
			actionBar.setTitle(R.string.xt_change_class_num);
			classNumberFragment
					.setListener((OnClassSelectedListener) TeacherAddClassActivity.this);
		} else if(intentMode == MODE_ADD_CLASS) {
			actionBar.setTitle(R.string.xt_add_class);
		}
	}

}
