/*
 * Lets a teacher pick a grade and a class number at a chosen school using two pickers, then either
 * creates the class directly or moves on to the personal-info form. The school comes from the
 * launching intent. A boolean extra says whether the teacher is already registered, and only in
 * that case is the logged-in teacher loaded. Picker callbacks keep selectedGrade and selectedClass
 * current. For a registered teacher, a successful create request stores the school id on the
 * teacher and opens the success page with the returned class code.
 */
package com.BriraRio.xuetang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.customerview.PickerView;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.Schools;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级页面
 */
public class TeacherCreateClassActivity extends ExitManyActivity {

	private XtActionBar actionBar;
	private Button nextButton;
	private PickerView gradePicker;
	private PickerView classPicker;
	
	private List<String> gradeList;
	private List<String> classList;
	
	/**
	 * Both fields are strings because the pickers report strings; they are parsed to int only when
	 * sent or stored. The "1" defaults match the pickers' initial selection.
	 */
	private String selectedClass = "1";

	private String selectedGrade = "1";
	
	private String schoolId;
	
	private boolean isRegistered;
	
	private String classCode;
	
	private XtUserDataControl userDataControl;
	
	private TeacherInfo teacher;
	
	private RequestManager classApi;
	
	private Schools school;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
		setContentView(R.layout.activity_teacher_create_class);
        ApkEditorLoader.load(this);
	}

	@Override
	protected void onActionBarReady() {
		actionBar = (XtActionBar) findViewById(R.id.actionbar_teacher_createclass);
		nextButton = (Button) findViewById(R.id.btn_create_class);
		gradePicker = (PickerView) findViewById(R.id.pv_grade);
		classPicker = (PickerView) findViewById(R.id.pv_class);
	}

	@Override
	protected void initViews() {
		actionBar.getTitleView().setText(getResources().getString(R.string.xt_select_class));
		actionBar.getTitleView().setTextColor(
				getResources().getColor(R.color.xt_topbar_search_city_text_color));
		classApi = new RequestManager(getApplicationContext(), this);
		
		// The school extra is required, since both branches of the next button use its id or the
		// object itself.
		school = (Schools) getIntent().getSerializableExtra("xt_intent_sch_info");
		schoolId = school.getSch_id();
		isRegistered = getIntent().getBooleanExtra("xt_teacher_is_register", false);
				
		// teacher and userDataControl are set only here, and submitClassCreation and
		// openSucceedPage run only on the registered branch.
		if (isRegistered) {
			userDataControl = new XtUserDataControl(getApplicationContext());
			teacher = userDataControl.getLoginTeacher();
		}

		// The lists must be filled before applyPickerData hands them to the pickers.
		initPickerLists();

		applyPickerData();
		
		bindNextButton();
		bindPickerListeners();
	}
	
	private void bindPickerListeners() {
		classPicker.setOnSelectListener(new PickerView.OnSelectListener() {

			@Override
			public void onSelect(String text) {
				selectedClass = text;
			}
		});
		
		gradePicker.setOnSelectListener(new PickerView.OnSelectListener() {
			
			@Override
			public void onSelect(String text) {
				selectedGrade = text;
			}
		});
	}

	private void bindNextButton() {
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isRegistered) {
					submitClassCreation();
				} else {
					Intent intent = new Intent(TeacherCreateClassActivity.this, 
							TeacherCreatePersonalInfoActivity.class);
					intent.putExtra("xt_intent_class_num", selectedClass);
					intent.putExtra("xt_intent_grade_num", selectedGrade);
					intent.putExtra("xt_intent_sch_info", school);
					startActivity(intent);
				}
			}

		});
	}
	
	private void initPickerLists() {
		gradeList = new ArrayList<String>();
		classList = new ArrayList<String>();
		// 初始化年级和班级列表
		for (int i = 1; i < 30; i++) {
			if (i < 10) {
				gradeList.add(i + "");
			}
			classList.add(i + "");
		}
	}
	
	private void submitClassCreation () {
		classApi.createClass(schoolId, teacher.getUserId(), teacher.getName(), null,
				Integer.parseInt(selectedClass), Integer.parseInt(selectedGrade), 
				new BaseRequest.ResultCallback() {
					
					@Override
					public void onResult(int statusCode, String string) {
						// Only status 0 is acted on, and the response body is kept as the new
						// class code.
						if (statusCode == 0) {
							classCode = string;
							openSucceedPage();
						}
					}
				});
	}
	
	private void openSucceedPage () {
		// schoolId is the school's string id and must parse as an int.
		teacher.setSch_id(Integer.parseInt(schoolId));
		userDataControl.saveTeacherInfo(teacher);
		Intent intent = new Intent(TeacherCreateClassActivity.this, CreateClassSucceedActivity.class);
		ClassInfo classInfo = new ClassInfo();
		classInfo.setClass_code(classCode);
		classInfo.setClass_num(Integer.parseInt(selectedClass));
		classInfo.setGrade(Integer.parseInt(selectedGrade));
		classInfo.setSchool_name(school.getSch_name());
		intent.putExtra("xt_intent_class_info", classInfo);
		startActivity(intent);
	}
	
	private void applyPickerData() {
		gradePicker.setData(gradeList);
		classPicker.setData(classList);
		// With these selections, a tap without scrolling submits grade 1 class 1.
		gradePicker.setSelected("1");
		classPicker.setSelected("1");

	}

	@Override
	protected String getPageName() {
		return "\u73ed\u7ea7\u5217\u8868\u9875";
	}
	
	
}
