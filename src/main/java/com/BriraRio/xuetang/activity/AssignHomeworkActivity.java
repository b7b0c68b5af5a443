package com.BriraRio.xuetang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.api.UploadHelper;
import com.BriraRio.xuetang.constants.ImagePicker;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.Homework;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.fragment.UploadingDialog;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.imageselector.PhotoGridView;
import com.book.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 布置作业: 老师选择班级发布, 值日班长(学生)发布到自己的班级.
 */
public class AssignHomeworkActivity extends BaseActivity {
    private EditText titleEdit;
    private EditText contentEdit;
    private PhotoGridView photoGrid;
    private LinearLayout classesLayout;
    private CheckBox onlineCheck;
    private final ArrayList<String> photos = new ArrayList<String>();
    private final List<ClassInfo> classes = new ArrayList<ClassInfo>();
    private final List<CheckBox> classChecks = new ArrayList<CheckBox>();
    private int teacherId;
    private boolean fromTeacher;
    private UploadHelper uploader;
    private UploadingDialog uploadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        teacherId = getIntent().getIntExtra("xt_intent_teacher_id", 0);
        fromTeacher = getIntent().getIntExtra("xt_intent_is_teacher", 1) == 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_assign_homework);
    }

    @Override
    protected void onActionBarReady() {
        titleEdit = (EditText) findViewById(R.id.et_homework_title);
        contentEdit = (EditText) findViewById(R.id.et_homework_content);
        photoGrid = (PhotoGridView) findViewById(R.id.pgv_homework_photos);
        classesLayout = (LinearLayout) findViewById(R.id.ll_homework_classes);
        onlineCheck = (CheckBox) findViewById(R.id.cb_homework_online);
    }

    @Override
    protected void initViews() {
        ActionBarStyles.applyDefault(getXtActionBar());
        getXtActionBar().setTitle("布置作业");
        getXtActionBar().setRightText(R.string.xt_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        photoGrid.setEditable(true);
        photoGrid.setData(photos);
        photoGrid.refresh();
        uploader = new UploadHelper(this);
        uploadDialog = new UploadingDialog();
        if (fromTeacher) {
            new RequestManager(this, this).requestClassList(teacherId, classes, new BaseRequest.ResultCallback() {
                @Override
                public void onResult(int status, String message) {
                    for (ClassInfo info : classes) {
                        CheckBox check = new CheckBox(AssignHomeworkActivity.this);
                        check.setText(info.getClassNameInChinese());
                        classesLayout.addView(check);
                        classChecks.add(check);
                    }
                }
            });
        }
    }

    private void publish() {
        List<Integer> classIds = new ArrayList<Integer>();
        if (fromTeacher) {
            for (int i = 0; i < classChecks.size(); i++) {
                if (classChecks.get(i).isChecked()) {
                    classIds.add(classes.get(i).getClass_id());
                }
            }
        } else {
            StudentInfo student = new XtUserDataControl(this).getLoginStudent();
            classIds.add(student.getClass_id());
        }
        if (TextUtils.isEmpty(titleEdit.getText()) || TextUtils.isEmpty(contentEdit.getText())) {
            ToastUtils.showToast(this, "请填写作业标题和内容");
            return;
        }
        if (classIds.isEmpty()) {
            ToastUtils.showToast(this, "请选择班级");
            return;
        }
        Homework homework = new Homework();
        homework.setTeacherId(teacherId);
        homework.setName(titleEdit.getText().toString());
        homework.setContent(contentEdit.getText().toString());
        homework.setImages(photos);
        homework.setClassIds(classIds);
        homework.setSubmission(onlineCheck.isChecked() ? 1 : 0);
        uploader.uploadHomework(homework, new UploadHelper.UploadListener() {
            @Override
            public void onStart() {
                if (!uploadDialog.isAdded()) {
                    uploadDialog.show(getFragmentManager(), "");
                }
            }

            @Override
            public void onError(int code, String error) {
                uploadDialog.dismiss();
                ToastUtils.showToast(AssignHomeworkActivity.this, "作业发布失败，请重新发布");
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                if (uploadDialog.isAdded()) {
                    uploadDialog.setProgress((int) ((float) currentSize / totalSize * 100));
                }
            }

            @Override
            public void onSuccess(Object result) {
                uploadDialog.dismiss();
                ToastUtils.showToast(AssignHomeworkActivity.this, "发布成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {
                uploadDialog.dismiss();
            }

            @Override
            public void onId(String id) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (requestCode == 8194) {
            path = ImagePicker.handleCaptureResult(this, resultCode);
        } else if (requestCode == 8193 && data != null) {
            path = ImagePicker.getPathFromUri(this, data);
        }
        if (!TextUtils.isEmpty(path)) {
            photoGrid.addPhoto(path);
        }
    }

    @Override
    protected String getPageName() {
        return "布置作业";
    }
}
