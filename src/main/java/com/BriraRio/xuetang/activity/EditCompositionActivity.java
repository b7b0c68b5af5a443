/*
 * Lets the logged-in student write a composition title and body, keeps a draft in CacheManager and
 * publishes through UploadHelper. onActionBarReady looks up the views, and initViews then
 * configures them, attaches a shared ContentWatcher and restores any saved draft. Every text
 * change calls initActionBar, which writes both fields to the cache under "composition" and
 * "Title". Publishing checks both fields, sends the parameters and, on success, finishes and
 * clears the cache so no draft is restored next time.
 */
package com.BriraRio.xuetang.activity;

import android.graphics.Paint;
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
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.Logger;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.UploadHelper;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.kongyu.project.ApkEditorLoader;

import java.util.HashMap;
import java.util.Map;

public class EditCompositionActivity extends BaseActivity implements View.OnClickListener {
    private TextView publishView, cancelView;
    private ImageView backButton;
    private TextView titleView;
    private EditText contentEdit;
    private EditText titleEdit;
    private CacheManager draftStore;
    private StudentInfo student;

    private XtUserDataControl userData;
    private String savedTitle;
    private String savedContent;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setStatusBarEnabled(false);
        setContentView(R.layout.activity_edit_composition);

        ApkEditorLoader.load(this);
    }
    @Override
    protected void onActionBarReady() {
        // initViews reads all of these fields, so they must be looked up before it runs.
        backButton = (ImageView) findViewById(R.id.xttopbarBackImageButton);
        titleView = (TextView) findViewById(R.id.xttopbarTitleTextView);
        publishView = (TextView) findViewById(R.id.xttopbarExtraTextView);
        cancelView = (TextView) findViewById(R.id.tv_back);
        contentEdit = (EditText) findViewById(R.id.et_editcomposition);
        titleEdit = (EditText) findViewById(R.id.et_compositionTitle);
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void initViews() {

        // On tablets the action bar is hidden.
        if (AppUtils.isTablet(this)) {
            setActionBarVisible(false);
        }
        draftStore = CacheManager.getInstance(this);
        userData = new XtUserDataControl(getApplicationContext());

        // Source of the student_id sent when publishing.
        student = userData.getLoginStudent();


        // The back arrow is hidden, and the cancel text view (tv_back) closes the screen instead.
        backButton.setVisibility(View.GONE);
        titleView.setText(R.string.xt_edit);
        publishView.setText(R.string.xt_publish);

        cancelView.setOnClickListener(this);
        publishView.setOnClickListener(this);
        //恢复暂存状态
        contentEdit.addTextChangedListener(new ContentWatcher());
        // The title takes an input filter built with a limit of 11.
        titleEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(11, getApplicationContext())});
        // The watchers are attached before the draft is restored, so setText below also fires
        // initActionBar and rewrites the cache.
        titleEdit.addTextChangedListener(new ContentWatcher());
        contentEdit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // For TYPE_BOTH, setting the content first saves content plus an empty title. Setting the
        // title next saves both again, so the cache ends with the restored values. A result of 0
        // leaves both fields empty.
        switch(restoreDraft()){
            case TYPE_BOTH:
                contentEdit.setText(savedContent);
                titleEdit.setText(savedTitle);
                break;
            case TYPE_TITLE_ONLY:
                titleEdit.setText(savedTitle);
                break;
            case TYPE_CONTENT_ONLY:
                contentEdit.setText(savedContent);
                break;
            default:
                break;
        }

    }
    /**
     * Result codes from restoreDraft; 0 means neither value was saved.
     */
    private final int TYPE_TITLE_ONLY=2;
    private final int TYPE_CONTENT_ONLY=3;
    private final int TYPE_BOTH=1;
    @Override
    protected String getPageName() {
        return null;
    }
    /**
     * Saves the current text of both fields on each call, overwriting the previous values, so the
     * cache tracks every keystroke.
     */
    public void initActionBar() {
        if(contentEdit.getText().toString()!=null)
            draftStore.put("composition",contentEdit.getText().toString());
        if(titleEdit.getText().toString()!=null)
            draftStore.put("Title",titleEdit.getText().toString());
    }
    /**
     * Chooses the case from which keys hold non-empty text. Title "Spring" with an empty
     * composition gives TYPE_TITLE_ONLY and fills only savedTitle. Both filled gives TYPE_BOTH.
     * Neither filled returns 0.
     */
    public int restoreDraft(){
        int type = 0;
        if(!AppUtils.isEmpty(draftStore.getString("composition")) && !AppUtils.isEmpty(draftStore.getString("Title"))){
            savedTitle = draftStore.getString("Title");
            savedContent = draftStore.getString("composition");
            type= TYPE_BOTH;
        }else{
            if(AppUtils.isEmpty(draftStore.getString("composition")) && !AppUtils.isEmpty(draftStore.getString("Title"))){
                savedTitle = draftStore.getString("Title");

                type= TYPE_TITLE_ONLY;
            }
            if(!AppUtils.isEmpty(draftStore.getString("composition")) && AppUtils.isEmpty(draftStore.getString("Title"))){

                savedContent = draftStore.getString("composition");
                type= TYPE_CONTENT_ONLY;
            }
        }
        return type;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                AppUtils.hideKeyboard(getApplicationContext());
                finish();
                break;
            case R.id.xttopbarExtraTextView:
                AppUtils.hideKeyboard(getApplicationContext());
                // The content is checked first, so if both fields are empty the missing-text toast
                // is shown. The title is checked only after CommonUtils.removeSpaces.
                if (AppUtils.isEmpty(contentEdit.getText().toString())) {
                    ToastUtils.showToast(getApplicationContext(),
                            R.string.xt_have_not_added_the_text);
                } else if (AppUtils.isEmpty(CommonUtils.removeSpaces(titleEdit.getText()
                        .toString()))) {
                    ToastUtils.showToast(getApplicationContext(),
                            R.string.xt_fill_in_composition_title);
                } else {

                    Map<String, String> params = new HashMap<String, String>();
                    // The title is wrapped in 《》 before sending, and the type is fixed as "_word".
                    params.put("student_id", student.getStudent_id() + "");
                    params.put("title", "《"+titleEdit.getText().toString()+"》");
                    params.put("text", contentEdit.getText().toString());
                    params.put("type", "_word");
                    UploadHelper helper = new UploadHelper(EditCompositionActivity.this);
                    helper.publishText(params, new UploadHelper.UploadListener() {
                        @Override
                        public void onSuccess(Object data) {

                            // The draft is cleared only on success. After an error or cancel the
                            // cached text is kept for the next visit.
                            EditCompositionActivity.this.finish();
                            ToastUtils.showToast(getApplicationContext(),
                                    R.string.xt_publish_composition_success,
                                    Toast.LENGTH_SHORT);
                            draftStore.clear();
                        }

                        @Override
                        public void onStart() {
                            Logger.debug("zhangsan", "onStart");
                        }

                        @Override
                        public void onProgress(long progress, long total) {
                            Logger.debug("zhangsan", "" + progress + "/" + total);
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Logger.debug("zhangsan", "onFailure:" + errMsg);
                            // Both failure and cancel dismiss the loading dialog through UiHelper.
                            UiHelper.dismissLoading();
                        }

                        @Override
                        public void onCancel() {
                            Logger.debug("zhangsan", "onCancel");
                            UiHelper.dismissLoading();
                        }

                        @Override
                        public void onId(String id) {
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * One class serves both EditTexts; only onTextChanged does anything, saving both fields
     * through initActionBar.
     */
    class ContentWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            initActionBar();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

}
