/*
 * Lets a student title a composition and gather photos in a grid, then publish them as one upload.
 * The first photo path comes from the intent, and more arrive from the camera or gallery through
 * onActivityResult. The title is copied into a cache under "title" on every edit, so it survives
 * as a draft. Publishing checks for photos and a non-blank title, then starts an upload whose id
 * is kept so the progress dialog's cancel can delete it on the server. A successful upload clears
 * the draft and closes the screen.
 */
package com.BriraRio.xuetang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.solvolix.net.RankRequest;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.UploadHelper;
import com.BriraRio.xuetang.fragment.UploadingDialog;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.ImagePicker;
import com.BriraRio.xuetang.data.CompositionInfo;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.imageselector.PhotoGridView;
import com.kongyu.project.ApkEditorLoader;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PhotoCompositionActivity extends BaseActivity{
    private EditText titleEdit;
    private PhotoGridView photoGrid;
    private TextView publishButton;
    private Dialog pictureDialog;
    private TextView backTextView;
    private ArrayList<String> picturePaths;
    private XtUserDataControl userData;
    private UploadHelper compositionManager;
    private CacheManager draftStore;

    private StudentInfo student;
    private ImageView backButton;
    private TextView titleView;
    private ActionClickListener clickListener;
    private UploadingDialog progressDialog;

    /**
     * -1 means no upload is in progress; otherwise it holds the id returned by uploadComposition,
     * which the cancel path uses to delete the record.
     */
    private int publishRequestId = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setFeatureEnabled(false);
        progressDialog = new UploadingDialog();
        // Cancelling the upload dialog shows a loading indicator and asks the server to delete the
        // pending record. Success resets the id to -1, and either outcome shows a toast and hides
        // the loading indicator.
        progressDialog.setCancelCallback(new UploadingDialog.UploadCancelCallback() {
            @Override
            public void onCancel() {
                UiHelper.showDefaultLoading(PhotoCompositionActivity.this);
                compositionManager.deleteRecord(publishRequestId, new RankRequest.RankCallback() {
                    @Override
                    public void onResult(int status, String message) {
                        if (status == 0) {
                            publishRequestId = -1;
                            ToastUtils.showToast(PhotoCompositionActivity.this,"取消成功");
                        } else {
                            ToastUtils.showToast(PhotoCompositionActivity.this,"取消失败");
                        }
                        UiHelper.dismissLoading();
                    }
                });
            }
        });
        setContentView(R.layout.activity_photo_composition);
        ApkEditorLoader.load(this);
    }

    @Override
    protected void onActionBarReady() {
        titleView = ((TextView) findViewById(R.id.xttopbarTitleTextView));
        publishButton = ((TextView) findViewById(R.id.xttopbarExtraTextView));
        photoGrid = ((PhotoGridView) findViewById(R.id.gv_composition_photo));
        backTextView = ((TextView) findViewById(R.id.tv_back));
        backButton = (ImageView) findViewById(R.id.xttopbarBackImageButton);
    }

    @Override
    protected void initViews() {
        draftStore = CacheManager.getInstance(getApplicationContext());
        clickListener = new ActionClickListener();

        userData = new XtUserDataControl(getApplicationContext());
        titleEdit = (EditText) findViewById(R.id.et_compositionTitle);
        // The title field gets a MaxLengthInputFilter built with 11 and the application context.
        titleEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(11,getApplicationContext())});
        student = userData.getLoginStudent();
        picturePaths = new ArrayList<>();

        // The photo path passed in the intent becomes the first entry of the list that the grid
        // and the publish check share.
        String pic_name = getIntent().getStringExtra("xt_intent_pic_path");
        picturePaths.add(pic_name);
        publishButton.setText(R.string.xt_publish);
        publishButton.setOnClickListener(clickListener);

        titleView.setText(R.string.xt_edit);
        backTextView.setOnClickListener(clickListener);

        photoGrid.setMaxCount(4);
        photoGrid.setData(picturePaths);
        backButton.setVisibility(View.GONE);

        // A cached draft title is restored only when a "title" entry exists; a
        // FileNotFoundException is printed and the field is left empty.
        try {
            if (draftStore.file("title") != null)
                titleEdit.setText(draftStore.getString("title"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        compositionManager = new UploadHelper(getApplicationContext());

        // The watcher is added after the draft is restored, so restoring the text does not write
        // it straight back to the cache.
        titleEdit.addTextChangedListener(new TitleTextWatcher());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8193 takes the path from a gallery pick's data and 8194 takes it from a camera capture
        // result; a null path adds nothing to the grid.
        switch (requestCode) {
            case 8193: {
                String path = ImagePicker.getPathFromUri(this, data);
                if(path != null)
                    photoGrid.addPhoto(path);
            } break;
            case 8194: {
                String path = ImagePicker.handleCaptureResult(this, resultCode) ;
                if(path != null)
                    photoGrid.addPhoto(path);
            } break;
        }
    }

    /**
     * One listener serves the back text, the publish button and the two picture-source entries of
     * pictureDialog, told apart by view id.
     */
    class ActionClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tv_back:
                    AppUtils.hideKeyboard(getApplicationContext());
                    finish();
                    break;
                case R.id.xttopbarExtraTextView:
                    AppUtils.hideKeyboard(getApplicationContext());
                    // Publishing needs at least one photo path and a title that is not blank once
                    // spaces are removed; either failure shows a short toast and sends nothing.
                    if(picturePaths.isEmpty()){
                        ToastUtils.showToast(getApplicationContext(),getResources().getString(R.string.xt_have_not_added_the_text),Toast.LENGTH_SHORT);
                    }else if(AppUtils.isBlank(CommonUtils.removeSpaces(titleEdit.getText().toString()))){
                        ToastUtils.showToast(getApplicationContext(),getResources().getString(R.string.xt_fill_in_composition_title),Toast.LENGTH_SHORT);
                    }else{
                        publishComposition();
                    }
                    break;
                case R.id.tv_takePhoto:
                    AppUtils.hideKeyboard(getApplicationContext());
                    pictureDialog.dismiss();
                    ImagePicker.startCapture(PhotoCompositionActivity.this);
                    break;
                case R.id.tv_fromPhotoalbum:
                    AppUtils.hideKeyboard(getApplicationContext());
                    pictureDialog.dismiss();
                    ImagePicker.startPick(PhotoCompositionActivity.this);
                    break;
            }
        }
    }

    /**
     * Builds a new composition with id -1 and the collected picture paths. The title is passed to
     * formatTitle with an opening 《 in front, and the closing 》 is appended to the result, so 春天
     * becomes formatTitle("《春天") + "》".
     */
    private void publishComposition() {
        CompositionInfo compositionInfo = new CompositionInfo();
        compositionInfo.setId(-1);
        compositionInfo.setTitle(AppUtils.formatTitle("《"+titleEdit.getText().toString())+"》");
        compositionInfo.setPicture_url(picturePaths);
        // The returned id is kept so the dialog's cancel callback can delete this upload.
        publishRequestId = compositionManager.uploadComposition(student.getStudent_id(),
                compositionInfo, new UploadHelper.UploadListener() {
                    private int completedCount = 0; //只记录已成功的进度

                    @Override
                    public void onSuccess(Object result) {
                        // On success the dialog closes, the cached draft is cleared and the screen
                        // finishes.
                        progressDialog.dismiss();
                        ToastUtils.showToast(PhotoCompositionActivity.this, getResources().getString(R.string.xt_publish_composition_success));
                        //发布作文成功
                        draftStore.clear();
                        finish();
                    }

                    @Override
                    public void onId(String id) {
                    }

                    @Override
                    public void onStart() {
                        // The dialog is shown only if it is not already added, so repeated starts
                        // do not show it twice.
                        if (!progressDialog.isAdded())
                            progressDialog.show(getFragmentManager(), "");
                    }

                    @Override
                    public void onProgress(long progress, long total) {
                        // Progress is split into equal parts, one per picture plus one more. With
                        // two pictures there are three parts: halfway through the second part,
                        // with completedCount at 1, the result is 50/3 + 100/3 = 50.
                        // completedCount rises only after a part reports progress equal to its
                        // total. With no pictures, the single transfer's percentage is shown
                        // directly.
                        if (progressDialog.isAdded()) {
                            if (picturePaths == null || picturePaths.size() == 0) {
                                progressDialog.setProgress((int) (Float.valueOf(progress)/total * 100));
                            } else {
                                float item = Float.valueOf(progress)/total * 100/(picturePaths.size() + 1);
                                progressDialog.setProgress((int) (item + Float.valueOf(completedCount * 100).floatValue() / (picturePaths.size() + 1)));
                                if (progress == total)
                                    completedCount++;
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String msg) {
                        ToastUtils.showToast(PhotoCompositionActivity.this, msg);
                        // Errors show the server message and close the dialog if it is showing.
                        if (progressDialog.isAdded())
                            progressDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        if (progressDialog.isAdded())
                            progressDialog.dismiss();
                    }
                });
    }

    class TitleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit stores the whole current title under "title", which initViews reads back
            // as the draft.
            draftStore.put("title", s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    protected String getSubtitle() {
        return  null;
    }
}
