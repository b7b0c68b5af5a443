/*
 * Hosts a student list fragment for one class and, in delete mode, deletes the selected students
 * after a confirmation dialog. initFragment reads the mode and the class from the intent and
 * passes both on to the fragment. setupActionBar registers this activity as the fragment's
 * selection listener only in delete mode. Each selection change recomputes the confirm button's
 * state and rebinds its click to the latest selection. A confirmed delete goes through
 * RequestManager, and on success a local refresh broadcast is sent and the activity finishes.
 */
package com.BriraRio.xuetang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.fragment.StudentListFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

import java.util.List;

public class DeleteStudentActivity extends AbsFragmentContainerActivity implements StudentListFragment.SelectionListener{
    private ImageButton mExtraButton;

    /**
     * Created in initFragment; setupActionBar calls setListener on it, so it must already exist by
     * then.
     */
    private StudentListFragment listPresenter;

    private RequestManager deletePresenter;

    private int fromWhich;
    private ClassInfo classInfo;
    private static final int TYPE_CHANGE_ONDUTY = 2;
    private static final int TYPE_DELETE = 1;

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        listPresenter = new StudentListFragment();
        mExtraButton = (ImageButton) findViewById(R.id.xttopbarExtraImageButton);
        // The default of 3 matches neither TYPE_DELETE nor TYPE_CHANGE_ONDUTY, so setupActionBar
        // then sets no title and registers no listener.
        fromWhich = getIntent().getIntExtra("xt_intent_student_list_from_which", 3);
        // The class arrives as a serializable inside a nested bundle, and both use the same key.
        classInfo = (ClassInfo) getIntent().getBundleExtra("xt_intent_student_list").getSerializable("xt_intent_student_list");
        bundle.putSerializable("xt_intent_student_list", classInfo);
        bundle.putInt("xt_intent_student_list_from_which", fromWhich);
        addFragment(listPresenter, bundle);
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        ActionBarStyles.applyDefault(actionBar);
        // Only delete mode shows the confirm button, which starts disabled, and only this mode
        // receives selection callbacks.
        if(fromWhich == TYPE_DELETE) {
            actionBar.setRightImageButton(R.drawable.xt_img_teacher_change_sure_disable, true);
            actionBar.setTitle(R.string.xt_delete_student);
            listPresenter.setListener(this);
        } else if(fromWhich == TYPE_CHANGE_ONDUTY) {
            actionBar.setTitle(R.string.xt_change_onduty);
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onSelectionChanged(List<Boolean> SelectedList, final String s, final int size) {
        updateSureButton(SelectedList);

        // The manager is built here so that it exists before any confirm click can reach
        // deleteStudent.
        deletePresenter = new RequestManager(getApplicationContext(), this);
        // Each callback replaces the previous listener, so a click uses the s and size from the
        // most recent selection.
        mExtraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(s, size);
            }
        });
    }

    /**
     * The button ends up enabled only if at least one entry is true. For [false, true], the first
     * pass disables it and the second enables it and stops. An empty list leaves the button as it
     * was.
     */
    private void updateSureButton(List<Boolean> SelectedList){
        for (int i = 0; i < SelectedList.size(); i++) {
            mExtraButton.setImageResource(R.drawable.xt_img_teacher_change_sure_disable);
            mExtraButton.setEnabled(false);
            if(SelectedList.get(i)) {
                mExtraButton.setImageResource(R.drawable.xt_img_teacher_change_sure_able);
                mExtraButton.setEnabled(true);
                break;
            }
        }
    }

    private void deleteStudent(String s) {
        // A resultCode of 0 counts as success. It broadcasts "action.student.refresh.list" locally
        // so that listening screens reload, then closes. Any other code leaves the screen open and
        // shows nothing.
        deletePresenter.deleteStudent(classInfo.getClass_id(), s, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int resultCode, String resultStr) {
                if (resultCode == 0) {
                    Intent intent = new Intent("action.student.refresh.list");
                    LocalBroadcastManager.getInstance(DeleteStudentActivity.this).sendBroadcast(intent);
                    finish();
                }
            }
        });
    }

    private void confirmDelete(final String s, final int size) {
        AppUtils.hideKeyboard(getApplicationContext());
        try {
            // The count is formatted into the dialog message, and deletion runs only from the
            // dialog's confirm click.
            UiHelper.showConfirmationDialog(this,
                    getResources().getString(R.string.xt_sure_delete_student, size),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteStudent(s);
                        }
                    });
        } catch (Exception e) {
        }

    }

}
