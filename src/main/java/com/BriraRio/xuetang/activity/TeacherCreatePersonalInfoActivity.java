/*
 * Collects the name of a teacher who has not registered yet, then creates the class chosen on the
 * previous screen and assigns the user the teacher role. The school, class number and grade arrive
 * as intent extras, and the user id comes from the current user in the local user database. A text
 * watcher enables the finish button only while the name field is non-empty. Finishing chains two
 * requests, createClass and then selectRole, and the success page opens only after both return
 * status 0.
 */
package com.BriraRio.xuetang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.Schools;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.kongyu.project.ApkEditorLoader;

/**
 * 填写个人信息的Activity（针对还未注册的老师）
 */
public class TeacherCreatePersonalInfoActivity extends ExitManyActivity{

	private EditText nameInput;

	private Button finishButton;

	private XtActionBar actionBar;
	
	private String schoolId;
	
	private String classNum;
	
	private String gradeNum;
	
	private XtUserDataControl userDataControl;
	
	private TeacherInfo teacher;
	
	private UserDbManager accountManager;
	
	/**
	 * Read from the current database user and sent both as the creator id and, as a string, to
	 * selectRole.
	 */
	private int userId;
	
	private RequestManager classApi;
	
	private Schools school;
	
	/**
	 * Updated on each non-empty edit. When the field is cleared it keeps the last non-empty value,
	 * but the finish button is disabled then.
	 */
	private String teacherName;
	
	private String classCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setContentView(R.layout.activity_teacher_create_personal_info);
        ApkEditorLoader.load(this);
	}

	@Override
	protected void onActionBarReady() {
		nameInput = (EditText) findViewById(R.id.et_teacher_name);
		finishButton = (Button) findViewById(R.id.btn_input_info_finish);
		actionBar = (XtActionBar) findViewById(R.id.actionbar_teacher_create_info);
	}

	@Override
	protected void initViews() {
		userDataControl = new XtUserDataControl(getApplicationContext());
		accountManager = new UserDbManager(getApplicationContext());
		teacher = new TeacherInfo();
		
		classApi = new RequestManager(getApplicationContext(), this);
		
		userId = accountManager.getCurrentUser().getUserId();
		
		// Stays disabled until the watcher sees text, so submitPersonalInfo never runs with
		// teacherName unset.
		finishButton.setEnabled(false);
		bindNameWatcher();
		
		bindFinishClick();
		
		actionBar.getTitleView().setText(getResources().getString(R.string.xt_personal_infomation));
		actionBar.getTitleView().setTextColor(
				getResources().getColor(R.color.xt_topbar_search_city_text_color));
		
		// Read after the listeners are bound; the handlers use these values only later, when
		// finish is tapped.
		school = (Schools) getIntent().getSerializableExtra("xt_intent_sch_info");
		schoolId = school.getSch_id();
		classNum = getIntent().getStringExtra("xt_intent_class_num");
		gradeNum = getIntent().getStringExtra("xt_intent_grade_num");
	}

	private void bindFinishClick() {
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPersonalInfo();
			}

		});
	}

	private void bindNameWatcher() {
		nameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text counts, including text made only of spaces.
				if (s != null && s.toString().length() > 0) {
					teacherName = s.toString();
					finishButton.setEnabled(true);
				} else {
					finishButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	
	private void submitPersonalInfo() {
		// classNum and gradeNum are picker strings such as "3" and are parsed here. On status 0
		// the response body is the class code.
		classApi.createClass(schoolId, userId, teacherName, null,
				Integer.parseInt(classNum), Integer.parseInt(gradeNum), 
				new BaseRequest.ResultCallback() {
					
					@Override
					public void onResult(int statusCode, String string) {
						if (statusCode == 0) {
							classCode = string;
							onPersonalInfoSaved();
						}
					}
				});
	}
	
	/**
	 * 创建班级成功之后的触发
	 */
	private void onPersonalInfoSaved() {
		createClassAndGo();
	}
	
	/**
	 * 提交教师身份，成功后跳转到创建成功页面
	 */
	private void createClassAndGo() {
		// Runs only after createClass succeeded, so classCode is already set when the ClassInfo
		// below is built.
		classApi.selectRole(userDataControl, "t", 
				userId + "", new BaseRequest.ResultCallback() {
					
					@Override
					public void onResult(int statusCode, String string) {
						if (statusCode == 0) {
							ClassInfo classInfo = new ClassInfo();
							Intent intent = new Intent(TeacherCreatePersonalInfoActivity.this,
									CreateClassSucceedActivity.class);
							// The code comes from createClass, while class, grade and school name
							// come from the earlier selection rather than from the server.
							classInfo.setClass_code(classCode);
							classInfo.setClass_num(Integer.parseInt(classNum));
							classInfo.setGrade(Integer.parseInt(gradeNum));
							classInfo.setSchool_name(school.getSch_name());
							intent.putExtra("xt_intent_class_info", classInfo);
							startActivity(intent);
						}
					}
				});
	}

	@Override
	protected String getPageName() {
		return "\u6559\u5e08-\u4e2a\u4eba\u4fe1\u606f\u9875";
	}

}
