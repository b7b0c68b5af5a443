/*
 * Runs the homework response screen. It reads the homework, student and class IDs and two mode
 * flags from the arguments, then builds a list whose slot 0 is the Homework and slot 1 the
 * student's HomeworkResponse (left out for teacher messages), and shows it through
 * HomeworkItemAdapter once RequestManager has loaded the detail. In editable mode the list is
 * restored from CacheManager and saved back to it under a key built from the homework and student
 * IDs, so an unfinished draft survives leaving the screen. Photos, compositions and records come
 * back through onActivityResult and are appended, and each change re-checks whether the action
 * bar's submit text is enabled. getCallback asks for confirmation, and submitHomework then uploads
 * the response with the attachment IDs, showing progress and clearing the draft on success.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.solvolix.net.RankRequest;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.adapter.homework.HomeworkItemAdapter;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.api.UploadHelper;
import com.BriraRio.xuetang.constants.ImagePicker;
import com.BriraRio.xuetang.data.CompositionInfo;
import com.BriraRio.xuetang.data.Homework;
import com.BriraRio.xuetang.data.HomeworkItem;
import com.BriraRio.xuetang.data.HomeworkResponse;
import com.BriraRio.xuetang.data.Record;
import com.BriraRio.xuetang.view.imageselector.PhotoGridView;

import java.util.ArrayList;

public class HomeworkSubmitFragment extends ActionBarFragment {
    /**
     * complete marks a read-only view of an already handed-in response; fromTeacher marks a
     * teacher message with no response slot. Both turn off the draft cache, the attach button and
     * the submit-button logic.
     */
    private boolean complete, fromTeacher;

    /**
     * Slot 0 is always a Homework; slot 1 is the HomeworkResponse unless fromTeacher. Any later
     * entries are attached Record or CompositionInfo items.
     */
    private ArrayList<HomeworkItem> items;
    private RecyclerView recyclerView;
    private ImageButton attachButton;
    private RequestManager homeworkLoader;
    private UploadHelper homeworkUploader;
    private int studentId, homeworksId, classId;
    private String title, studentName;
    private HomeworkItemAdapter adapter;
    private HomeworkResponse response;
    private ConfirmationDialog2 dialogHelper;
    /**
     * Holds the id returned by uploadHomeworkResponse so the upload dialog's cancel path can
     * delete that record; it is set back to -1 once a cancel succeeds.
     */
    private int uploadRequestId = -1;
    private UploadingDialog uploadDialog;
    private ArrayList<Record> records;
    private ArrayList<CompositionInfo> compositions;
    private CacheManager cache;
    /**
     * Set on a successful upload so onDestroyView does not write the just-removed draft back into
     * the cache.
     */
    private boolean submitted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogHelper = new ConfirmationDialog2();
        cache = CacheManager.getInstance(getActivity());
        // The arguments are read before getAttachedFragments because complete and fromTeacher
        // decide whether the cache is consulted, and homeworksId and studentId form the cache key.
        if (getArguments() != null) {
            complete = getArguments().getBoolean("xt_intent_homework_complete", false);
            homeworksId = getArguments().getInt("xt_intent_homeworks_id", -1);
            studentId = getArguments().getInt("xt_intent_student_id", -1);
            studentName = getArguments().getString("xt_intent_student_name");
            classId = getArguments().getInt("xt_intent_class_id", -1);
            title = getArguments().getString("xt_intent_title", "作业");
            fromTeacher = getArguments().getBoolean("xt_intent_message_from_teacher", false);
        }
        getAttachedFragments();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        uploadDialog = new UploadingDialog();
        uploadDialog.setCancelCallback(new UploadingDialog.UploadCancelCallback() {
            @Override
            public void onCancel() {
                UiHelper.showDefaultLoading(getActivity());
                // Cancelling asks the server to delete the upload started under uploadRequestId; a
                // status of 0 counts as success.
                homeworkUploader.deleteRecord(uploadRequestId, new RankRequest.RankCallback() {
                    @Override
                    public void onResult(int status, String message) {
                        if (status == 0) {
                            uploadRequestId = -1;
                            ToastUtils.showToast(getActivity(), "取消成功");
                        } else {
                            ToastUtils.showToast(getActivity(), "取消失败");
                        }
                        UiHelper.dismissLoading();
                    }
                });
            }
        });
        updateSubmitButton();
        setupAdapter();
        return view;
    }

    /**
     * Restores a saved draft only when the screen is editable and a cached list exists. A cached
     * list that is empty gets fresh slots, and a non-empty one has null image lists on its
     * Homework and response replaced by empty ones so later add() calls cannot hit null.
     */
    private void getAttachedFragments() {
        if (complete || fromTeacher || (items = loadCachedItems()) == null) {
            items = new ArrayList<>();
            getFragmentManagerCompat();
        } else {
            if (items == null)
                items = new ArrayList<>();
            if (items.size() == 0)
                getFragmentManagerCompat();
            else {
                if (((Homework) items.get(0)).getImages() == null)
                    ((Homework) items.get(0)).setImages(new ArrayList<String>());
                // The response field must point at the cached object, not a new one, because text
                // edits and image picks write into response, and that same object is what gets
                // cached and uploaded.
                response = (HomeworkResponse) items.get(1);
                if (response.getImages() == null)
                    response.setImages(new ArrayList<String>());
            }
        }
    }
    /**
     * Key format is prefix + homeworksId + "." + studentId; for example homework 12 and student 5
     * give "CacheHomeworkHandIn.12.5".
     */
    private final String cachePrefix = "CacheHomeworkHandIn.";

    /**
     * Fills a fresh list with the fixed slots: a Homework with an empty image list at 0 and,
     * except for teacher messages, a new HomeworkResponse at 1 that also becomes the response
     * field.
     */
    private void getFragmentManagerCompat() {
        items.add(0, new Homework());
        ((Homework) items.get(0)).setImages(new ArrayList<String>());
        if (!fromTeacher) {
            items.add(1, response = new HomeworkResponse());
            response.setImages(new ArrayList<String>());
        }
    }

    @Override
    public void onDestroyView() {
        // The Homework's images are cleared before caching, so the saved draft keeps the homework
        // object with an empty image list and only the student's own content.
        if (!complete) {
            if (((Homework) items.get(0)).getImages() != null)
                ((Homework) items.get(0)).getImages().clear();
            if (!submitted) {
                cache.put(cachePrefix + homeworksId + "." + studentId, items);
            }
            // Resetting the flag lets a later view of this fragment save its draft again.
            submitted = false;
        }
        super.onDestroyView();
    }

    private ArrayList<HomeworkItem> loadCachedItems() {
        // Anything other than an ArrayList under the key, including nothing at all, is treated as
        // no draft, and a fresh list is built.
        Object cache = this.cache.get(cachePrefix + homeworksId + "." + studentId);
        if (cache instanceof ArrayList && cache != null)
            return (ArrayList) cache;
        return null;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_homework_response, container, false);
    }

    @Override
    public void bindViews(View fragment) {
        if (getXtActionBar() != null) {
            getXtActionBar().setTitle(title);
        }
        recyclerView = (RecyclerView) fragment.findViewById(R.id.xthomeworkresponseRecyclerView);
        attachButton = (ImageButton) fragment.findViewById(R.id.xthomeworkresponseAttachImgBtn);

        // Read-only and teacher-message views have no response to attach things to, so the button
        // is hidden.
        attachButton.setVisibility(complete || fromTeacher ? View.GONE : View.VISIBLE);

        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.ensureAttachPermission(v.getContext());

                AttachDialog dialog = AttachDialog.newInstance();
                // The target fragment links the dialog back to this fragment; the attachments it
                // yields are handled in onActivityResult.
                dialog.setTargetFragment(HomeworkSubmitFragment.this, 0);
                dialog.show(getFragmentManager(), "");
            }
        });
    }

    @Override
    public void setupViews(View fragment) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Camera branch: ImagePicker resolves the captured file path from the result code
            // alone, and null means nothing was taken.
            case 8194: {
                String path = ImagePicker.handleCaptureResult(getActivity(), resultCode);
                if (path != null) {
                    response.getImages().add(path);
                    updateSubmitButton();
                    if (adapter != null)
                        adapter.notifyImagesChanged();
                }
            }
            break;
            // Gallery branch: the chosen image's path is resolved from the returned Intent, and an
            // empty path is ignored.
            case 8193:
                if (data != null) {
                    String path = ImagePicker.getPathFromUri(getActivity(), data);
                    if (!TextUtils.isEmpty(path)) {
                        response.getImages().add(path);
                        updateSubmitButton();
                        if (adapter != null)
                            adapter.notifyImagesChanged();
                    }
                }
                break;
            // Compositions are matched by getId() against items already in the list, so picking
            // one twice adds it once. This also holds for duplicates within the same batch,
            // because each accepted item is appended before the next is checked.
            case 8209:
                if (data != null) {
                    ArrayList<CompositionInfo> add = data.getParcelableArrayListExtra("xt_selected_item");
                    if (add != null) {
                        for (CompositionInfo info : add) {
                            boolean exist = false;
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) instanceof CompositionInfo && ((CompositionInfo) items.get(i)).getId() == info.getId()) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                items.add(info);
                            }
                        }
                        updateSubmitButton();
                        if (adapter != null)
                            adapter.notifyDataChanged();
                    }
                }
                break;
            // Records get the same de-duplication as compositions, keyed on getRecordId().
            case 8210:
                if (data != null) {
                    ArrayList<Record> add = data.getParcelableArrayListExtra("xt_selected_item");
                    if (add != null) {
                        for (Record record : add) {
                            boolean exist = false;
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) instanceof Record && ((Record) items.get(i)).getRecordId() == record.getRecordId()) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                items.add(record);
                            }
                        }
                        updateSubmitButton();
                        if (adapter != null)
                            adapter.notifyDataChanged();
                    }
                }
                break;
        }
    }

    /**
     * Submission is enabled when there is response text, at least one response image, or any item
     * beyond the two fixed slots. Example: [Homework, Response] with no text or images gives size
     * 2, so it stays disabled; adding one Record makes size 3 and enables it.
     */
    private void updateSubmitButton() {
        if (!fromTeacher && !complete && getXtActionBar() != null) {
            if (TextUtils.isEmpty(response.getText()) &&
                    (response.getImages() == null || response.getImages().size() == 0) &&
                    items.size() <= 2)
                getXtActionBar().getRightText().setEnabled(false);
            else
                getXtActionBar().getRightText().setEnabled(true);
        }
    }

    private void setupAdapter() {
        if (this.homeworkLoader == null)
            this.homeworkLoader = new RequestManager(getActivity(), this);
        // In read-only mode the call also fills the response in slot 1 and two new lists for
        // records and compositions. In editable mode it gets null for all three, so it loads the
        // homework only and the draft response is left as is.
        this.homeworkLoader.loadHomeworkDetail(homeworksId, studentId, classId, (Homework) items.get(0), complete ? (HomeworkResponse) items.get(1) : null,
                complete ? (records = new ArrayList<>()) : null,
                complete ? (compositions = new ArrayList<>()) : null, new BaseRequest.ResultCallback() {
                    @Override
                    public void onResult(int status, String message) {
                        if (status == 0) {
                            if (complete) {
                                items.addAll(records);
                                items.addAll(compositions);
                                // This local response shadows the field; an empty handed-in
                                // response (no text, no images) is dropped from slot 1 so the
                                // adapter does not show a blank entry.
                                HomeworkResponse response = (HomeworkResponse) items.get(1);
                                if (TextUtils.isEmpty(response.getText()) && (response.getImages() == null || response.getImages().size() == 0))
                                    items.remove(1);
                                adapter = new HomeworkItemAdapter(items, HomeworkSubmitFragment.this,
                                        studentName, studentId);
                            } else {
                                // The editable adapter gets the remove listener and a TextWatcher;
                                // since the local response above exists only in the complete
                                // branch, afterTextChanged writes into the response field.
                                adapter = new HomeworkItemAdapter(items, HomeworkSubmitFragment.this,
                                        studentName, studentId, photoListener, itemListener, new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        response.setText(s.toString());
                                        updateSubmitButton();
                                    }
                                });
                            }
                            // The adapter is set only when status is 0; on any other status the
                            // list stays without an adapter.
                            recyclerView.setAdapter(adapter);
                        }
                    }
                });
    }

    private PhotoGridView.OnDeleteListener photoListener = new PhotoGridView.OnDeleteListener() {
        @Override
        public void onDelete(int GridPosition, String path) {
        }
    };

    /**
     * Removing an item by identity and refreshing lets the submit-button rule see a smaller list,
     * although updateSubmitButton is not called here.
     */
    private HomeworkItemAdapter.HomeworkItemListener itemListener = new HomeworkItemAdapter.HomeworkItemListener() {
        @Override
        public void onItemRemoved(HomeworkItem item) {
            items.remove(item);
            adapter.notifyDataChanged();
        }
    };

    /**
     * Entry point for submitting: nothing is uploaded unless the user confirms the dialog.
     */
    public void getCallback() {
        dialogHelper.showConfirmation(getFragmentManager(), "", getString(R.string.xt_confirmation_uploading),
                new ConfirmationDialog2.Callback() {
                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onPositive() {
                        submitHomework();
                    }
                });
    }

    private void submitHomework() {
        if (homeworkUploader == null)
            this.homeworkUploader = new UploadHelper(getActivity());
        // Attachment IDs are joined with '|' and the trailing separator is dropped. Example: items
        // [Homework, Response, Record 7, Composition 3, Record 9] give compositions "3" and
        // records "7|9"; with no attachments both strings are empty.
        StringBuilder compositionString = new StringBuilder(), recordString = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof CompositionInfo)
                compositionString.append(((CompositionInfo) items.get(i)).getId()).append('|');
            else if (items.get(i) instanceof Record)
                recordString.append(((Record) items.get(i)).getRecordId()).append('|');
        }
        if (compositionString.length() > 0)
            compositionString.deleteCharAt(compositionString.length() - 1);
        if (recordString.length() > 0)
            recordString.deleteCharAt(recordString.length() - 1);
        this.uploadRequestId = homeworkUploader.uploadHomeworkResponse(homeworksId, studentId,
                response, compositionString.toString(), recordString.toString(), new UploadHelper.UploadListener() {
                    // Counts finished parts of the upload and is used to offset the progress of
                    // the part now running.
                    private int uploadedCount = 0;

                    @Override
                    public void onId(String id) {
                    }

                    @Override
                    public void onSuccess(Object object) {
                        ToastUtils.showToast(getActivity(), "上传成功");
                        if (uploadDialog.isAdded())
                            uploadDialog.dismiss();
                        // submitted must be set before finish() tears the fragment down, so
                        // onDestroyView skips re-saving the draft that is removed on the next
                        // line.
                        submitted = true;
                        if (!complete) {
                            cache.remove(cachePrefix + homeworksId + "." + studentId);
                        }
                        // The caller receives RESULT_OK with the homework id so it can tell which
                        // homework was handed in.
                        Intent homeworkIntent = new Intent();
                        homeworkIntent.putExtra("xt_intent_homeworks_id", homeworksId);
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK, homeworkIntent);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onStart() {
                        if (!uploadDialog.isAdded())
                            uploadDialog.show(getFragmentManager(), "");
                    }

                    @Override
                    public void onProgress(long current, long complete) {
                        if (uploadDialog.isAdded()) {
                            if (response.getImages() == null || response.getImages().size() == 0)
                                uploadDialog.setProgress((int)((float) current / complete * 100));
                            else {
                                // every image and the response itself get an equal share of the progress bar
                                float currentPercent = (float) current / complete * 100 / (response.getImages().size() + 1);
                                uploadDialog.setProgress((int) (currentPercent + (float) (uploadedCount * 100) / (response.getImages().size() + 1)));
                                // The counter moves on only after the final progress of a part has
                                // been drawn, so the next part starts from the completed share.
                                if (current == complete) {
                                    uploadedCount ++;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        // getActivity() can be null if the fragment was detached while the upload
                        // ran, so the toast is skipped then.
                        if (getActivity() != null)
                            ToastUtils.showToast(getActivity(), "作业发布失败，请重新发布");
                        if (uploadDialog.isAdded())
                            uploadDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        uploadDialog.dismiss();
                    }
                });
    }

    @Override
    public String getPageName() {
        return null;
    }
}
