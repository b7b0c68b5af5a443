/*
 * Composes and publishes a class moment as a teacher or a student, either as text only or as text
 * with photos. onCreate fixes a PostMomentType from the role argument and the presence of a
 * picture URL argument. That type decides the layout, which action-bar control submits, whether
 * the photo grid shows, and the upload type sent. Typed text is kept as a draft in CacheManager
 * under a key built from the type and the user id; it is restored in setupViews and saved in
 * onDestroyView unless a post succeeded. Submitting passes the text and photo paths to
 * UploadHelper and shows progress in an UploadingDialog; on success the new moment id goes back to
 * the host activity, which is then finished.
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
import com.solvolix.net.RankRequest;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.UploadHelper;
import com.BriraRio.xuetang.api.UploadHelper.InfoType;
import com.BriraRio.xuetang.api.UploadHelper.UploadListener;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.ImagePicker;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.imageselector.PhotoGridView;

import java.util.ArrayList;

/**
 * 类描述:发布班级圈
 */
public class PostMomentFragment extends ActionBarFragment {

    /** 发表的内容类型 */
    public enum PostType {
        TEACHER_TEXT, TEACHER_TEXT_PICTURE, STUDENT_TEXT, STUDENT_TEXT_PICTURE
    }

    private EditText contentEdit;
    private TextView countText;
    private PhotoGridView photoGrid;
    
    /**
     * Set once in onCreate; isTeacher and isTextOnly derive everything else from it.
     */
    public enum PostMomentType {
        STUDENT_TEXT, STUDENT_TEXT_PICTURE, TEACHER_TEXT, TEACHER_TEXT_PICTURE;
    }
    private PostMomentType momentType;
    /**
     * Created only for picture types and handed to the photo grid; it stays null for text-only
     * posts, which updateSubmitState and the submit path both allow for.
     */
    private ArrayList<String> photoPaths;
    
    private UploadHelper momentSender;
    private UploadingDialog progressDialog;

    private int userId;
    /**
     * Combined with the type name and the user id into draftKey; for example a student text post
     * by user 42 uses "CachePostMoment.STUDENT_TEXT42", so each type and user keeps its own draft.
     */
    private final String draftPrefix = "CachePostMoment.";
    private String draftKey;
    /**
     * -1 means no upload is pending; it holds the id returned by uploadInfo, which the cancel path
     * passes to deleteRecord.
     */
    private int pendingRequestId = -1; // 用于取消上传请求
    /**
     * Set on a successful post so onDestroyView does not save the draft back after it was removed;
     * onDestroyView resets it.
     */
    private boolean posted = false; // 是否发送成功

    private boolean isTeacher() {
        return momentType == PostMomentType.TEACHER_TEXT || momentType == PostMomentType.TEACHER_TEXT_PICTURE;
    }

    private boolean isTextOnly() {
        return momentType == PostMomentType.TEACHER_TEXT || momentType == PostMomentType.STUDENT_TEXT;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        UserRole roleType = (UserRole) args.getSerializable("xt_intent_role_type");
        // A picture URL argument selects a type with photos. Role TEACHER selects a teacher type,
        // and any other role value selects a student type.
        if (args != null && args.getString("xt_intent_picture_url") != null) {
            momentType = roleType == UserRole.TEACHER ? PostMomentType.TEACHER_TEXT_PICTURE : PostMomentType.STUDENT_TEXT_PICTURE;
        } else {
            momentType = roleType == UserRole.TEACHER ? PostMomentType.TEACHER_TEXT : PostMomentType.STUDENT_TEXT;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        // The teacher and student layouts must both contain the views looked up in bindViews.
        return inflater.inflate(isTeacher() ? R.layout.xt_fragment_post_moment_teacher : R.layout.xt_fragment_post_moment_student, container, false);
    }

    @Override
    protected void bindViews(View view) {
        contentEdit = (EditText) view.findViewById(R.id.xtpostmomentEditTxt);
        countText = (TextView) view.findViewById(R.id.xtpostmomentCountTxt);
        photoGrid = (PhotoGridView) view.findViewById(R.id.xtpostmomentPhotoGridView);
    }

    @Override
    protected void setupViews(View view) {

        // Only picture types need this listener: removing a photo can leave the list empty, which
        // must disable submitting.
        if (!isTextOnly()) {
            photoGrid.setOnDeleteClickListener(new PhotoGridView.OnDeleteListener() {
                @Override
                public void onDelete(int position, String photo) {
                    updateSubmitState();
                }
            });
        }
        
        // The counter starts at the current text length against the maximum from CommonUtils, and
        // the watcher below keeps it current on every change.
        countText.setText(getResources().getString(R.string.xt_edit_moment_text_count, contentEdit.getText().length(), CommonUtils.getMomentMaxLength(getActivity())));
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countText.setText(getResources().getString(R.string.xt_edit_moment_text_count, s.length(), CommonUtils.getMomentMaxLength(getActivity())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A text-only post needs non-blank text, so each edit recomputes whether
                // submitting is allowed.
                updateSubmitState();
            }
        });
        // Text-only posts hide the grid. Picture posts get a new list capped at 9 photos, with the
        // picture from the arguments added first.
        if (isTextOnly()) {
            photoGrid.setVisibility(View.GONE);
        } else {
            photoPaths = new ArrayList<String>();
            photoGrid.setData(photoPaths);
            photoGrid.setFragment(PostMomentFragment.this);
            photoGrid.setMaxCount(9);
            photoGrid.addPhoto(getArguments().getString("xt_intent_picture_url"));
        }
        
        // Runs after the photo list exists, so in picture mode the argument picture already counts
        // and submitting starts enabled.
        updateSubmitState();
        
        // Teacher layouts submit through the right button and student layouts through the right
        // text; setSubmitEnabled follows the same split.
        if (getXtActionBar() != null) {
            if (isTeacher()) {
                getXtActionBar().getRightButton().setOnClickListener(submitListener);
            }
            else {
                getXtActionBar().getRightText().setOnClickListener(submitListener);
            }
        }

        // The user id must be known before building draftKey; with no logged-in user the key ends
        // in -1 and submitting does nothing.
        userId = getUserId();
        draftKey = draftPrefix + momentType.toString() + userId;
        String cacheText = CacheManager.getInstance(getActivity()).get(draftKey);
        // A non-empty draft is restored and the cursor is placed after its last character.
        if (cacheText != null && !TextUtils.isEmpty(cacheText)) {
            contentEdit.setText(cacheText);
            contentEdit.setSelection(contentEdit.getText().length());
        }

        momentSender = new UploadHelper(getActivity());

        progressDialog = new UploadingDialog();
        // Cancelling shows a loading view and asks UploadHelper to delete the pending record.
        // Error code 0 clears pendingRequestId and reports success; any other code reports
        // failure. The loading view is dismissed in both cases.
        progressDialog.setCancelCallback(new UploadingDialog.UploadCancelCallback() {
            @Override
            public void onCancel() {
                UiHelper.showDefaultLoading(getActivity());
                momentSender.deleteRecord(pendingRequestId, new RankRequest.RankCallback() {
                    @Override
                    public void onResult(int errcode, String response) {
                        if (errcode == 0) {
                            pendingRequestId = -1;
                            ToastUtils.showToast(getActivity(), "取消成功");
                        } else {
                            ToastUtils.showToast(getActivity(), "取消失败");
                        }
                        UiHelper.dismissLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving without a successful post keeps the typed text as a draft for the next visit.
        if (!posted)
            CacheManager.getInstance(getActivity()).put(draftKey, contentEdit.getText().toString());
        posted = false;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imgPath = "";
        switch (requestCode) {
            // 8194 is handled as a camera capture result and 8193 as a picked item; both add the
            // path to the grid and recheck submit state. A null capture path, a null intent or an
            // empty picked path adds nothing.
            case 8194:
                imgPath = ImagePicker.handleCaptureResult(getActivity(), resultCode);
                if (imgPath != null) {
                    photoGrid.addPhoto(imgPath);
                    updateSubmitState();
                }
                break;
            case 8193:
                if (data != null) {
                    imgPath = ImagePicker.getPathFromUri(getActivity(), data);
                    if (!TextUtils.isEmpty(imgPath)) {
                        photoGrid.addPhoto(imgPath);
                        updateSubmitState();
                    }
                }
                break;
        }
    }

    /**
     * Submitting is disabled when a text-only post has text that is blank after trimming, for
     * example "   ", or when a picture post has no photos; picture posts may be sent with empty
     * text.
     */
    private void updateSubmitState() {
        if (getXtActionBar() != null) {
            if ((isTextOnly() && TextUtils.isEmpty(contentEdit.getText().toString().trim())) || (!isTextOnly() && (photoPaths == null || photoPaths.isEmpty()))) {
                setSubmitEnabled(false);
            } else {
                setSubmitEnabled(true);
            }
        }
    }

    private void setSubmitEnabled(boolean enabled) {
        if (getXtActionBar() != null) {
            if (isTeacher()) {
                getXtActionBar().getRightButton().setEnabled(enabled);
            } else {
                getXtActionBar().getRightText().setEnabled(enabled);
            }
        }
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            AppUtils.hideKeyboard(getActivity());
            // The role sent with the upload is derived from the post type rather than re-read from
            // the arguments.
            UserRole roleType = isTeacher() ? UserRole.TEACHER : UserRole.STUDENT;
            if (userId != -1) {
                // The clicked control is disabled to block double submits; onSuccess, onError and
                // onCancel each enable it again.
                view.setEnabled(false);
                // Text-only posts send null instead of an empty photo array.
                String[] photos = photoPaths != null ? photoPaths.toArray(new String[photoPaths.size()]) : null;
                InfoType type = getPostType();
                String text = contentEdit.getText().toString().trim();
                // Blank text is sent as null, so picture posts without text carry no text field.
                text = TextUtils.isEmpty(text) ? null : text;
                // The returned request id is kept so the dialog's cancel path can delete this
                // upload's record.
                pendingRequestId = momentSender.uploadInfo(roleType, userId, type, null, text, photos, new UploadListener() {
                    // Counts finished file uploads for the progress calculation below.
                    private int uploadedCount = 0;
                    @Override
                    public void onStart() {
                        // The dialog is shown only if it is not already added, so a repeated start
                        // does not add it twice.
                        if (!progressDialog.isAdded())
                            progressDialog.show(getFragmentManager(), "");
                    }

                    @Override
                    public void onSuccess(Object result) {
                        view.setEnabled(true);
                        // The activity can be null if the fragment was detached during the upload:
                        // the toast and the result are then skipped, but the draft is still
                        // removed.
                        Activity activity = getActivity();
                        if (activity != null)
                            ToastUtils.showToast(activity, "发布成功");
                        if (progressDialog.isAdded())
                            progressDialog.dismiss();
                        // posted is set before the draft is removed, so the onDestroyView that
                        // follows finish() does not write the text back.
                        posted = true;
                        CacheManager.getInstance(view.getContext()).remove(draftKey);
                        if (activity == null)
                            return;
                        Intent intent = new Intent();
                        // The upload result is cast to Integer and returned to the caller as the
                        // new moment id.
                        intent.putExtra("xt_intent_moment_id", (Integer) result);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        view.setEnabled(true);
                        if (getActivity() != null)
                            ToastUtils.showToast(getActivity(), "发布失败，请重新发布");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        view.setEnabled(true);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        if (progressDialog.isAdded()) {
                            if (photoPaths == null || photoPaths.size() == 0) { // 文字
                                // A text-only upload reports its progress directly as a percentage
                                // of total.
                                progressDialog.setProgress((int) (Float.valueOf(current) / total * 100));
                            }
                            else { // 图片
                                // With N photos the bar is split into N+1 equal parts. For 2
                                // photos with one finished and the current file half sent, the
                                // progress is 0.5*100/3 + 100/3 = 50. A file reporting current ==
                                // total moves the count on only after its progress has been shown.
                                float progress = Float.valueOf(current) / total * 100f / (photoPaths.size() + 1);
                                progress += Float.valueOf(uploadedCount * 100) / (photoPaths.size() + 1);
                                progressDialog.setProgress((int) (progress));
                                if (current == total) {
                                    uploadedCount ++;
                                }
                            }
                        }
                    }

                    @Override
                    public void onId(String vid) {
                    }

                });
            }

        }
    };

    /**
     * Returns -1 when no user is logged in for the role given by the post type.
     */
    private int getUserId() {
        int userId = -1;
        if (isTeacher()) {
            XtUserDataControl userDataControl = new XtUserDataControl(getActivity());
            TeacherInfo teacherInfo = userDataControl.getLoginTeacher();
            if (teacherInfo != null)
                userId = AppUtils.parseId(teacherInfo.getTeacher_id());
        } else {
            XtUserDataControl userDataControl = new XtUserDataControl(getActivity());
            StudentInfo studentInfo = userDataControl.getLoginStudent();
            if (studentInfo != null) {
                userId = studentInfo.getStudent_id();
            } 
        }
        return userId;
    }
    
    /**
     * The NONE default is always overwritten: text-only types map to TEXT_ONLY and picture types
     * to PIC.
     */
    private InfoType getPostType() {
        InfoType type = InfoType.NONE;
        if (isTextOnly()) {
            type = InfoType.TEXT_ONLY;
        } else {
            type = InfoType.PIC;
        }
        return type;
    }

    @Override
    public String getPageName() {
        // No page name is supplied for this screen.
        return null;
    }
}
