package com.BriraRio.xuetang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.book.utils.ToastUtils;

/**
 * 学生凭老师给的班级码加入班级: 先查到班级, 确认后加入并保存到本地学生信息.
 */
public class StudentJoinClassActivity extends BaseActivity {
    private EditText codeEdit;
    private TextView classView;
    private Button joinButton;
    private RequestManager requester;
    private ClassInfo classInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_student_join_class);
    }

    @Override
    protected void onActionBarReady() {
        codeEdit = (EditText) findViewById(R.id.et_join_class_code);
        classView = (TextView) findViewById(R.id.tv_join_class_info);
        joinButton = (Button) findViewById(R.id.btn_join_class);
        findViewById(R.id.btn_join_class_search).setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        ActionBarStyles.applyTitleBackground(getXtActionBar());
        getXtActionBar().setTitle("加入班级");
        requester = new RequestManager(this, this);
        joinButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_join_class_search) {
            searchClass();
        } else if (v.getId() == R.id.btn_join_class) {
            joinClass();
        } else {
            super.onClick(v);
        }
    }

    private void searchClass() {
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(this, "请输入班级码");
            return;
        }
        final ClassInfo found = new ClassInfo();
        requester.findClassByCode(found, code, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int status, String message) {
                classInfo = status == 0 ? found : null;
                classView.setText(classInfo != null ? classInfo.getSchool_name() + " " + classInfo.getClassNameInChinese()
                        : "没有找到该班级");
                joinButton.setEnabled(classInfo != null);
            }
        });
    }

    private void joinClass() {
        final XtUserDataControl userData = new XtUserDataControl(this);
        final StudentInfo student = userData.getLoginStudent();
        joinButton.setEnabled(false);
        requester.joinClass(student.getStudent_id(), classInfo.getClass_id(), new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int status, String message) {
                if (status == 0) {
                    student.setClass_id(classInfo.getClass_id());
                    student.setClassnum(String.valueOf(classInfo.getClass_num()));
                    student.setGrade(String.valueOf(classInfo.getGrade()));
                    userData.saveStudentInfo(student);
                    ToastUtils.showToast(StudentJoinClassActivity.this, "已加入班级");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    joinButton.setEnabled(true);
                    ToastUtils.showToast(StudentJoinClassActivity.this, TextUtils.isEmpty(message) ? "加入失败" : message);
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return "加入班级";
    }
}
