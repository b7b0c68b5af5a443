/*
 * Shows a student's recordings in a list with playback and lets the user delete a selection of
 * them. onCreate resolves the student id, from the intent extra or else the logged-in student, and
 * starts the load; initViews wires the list, the adapter and the shared AudioPlayer. The hamburger
 * popup's delete entry switches editMode to DELETE. That swaps the action bar button to Cancel,
 * puts the adapter into selection mode and shows the bottom delete button. Confirming sends the
 * selected ids to the server and, on success, removes them locally and leaves edit mode.
 */
package com.BriraRio.xuetang.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.adapter.RecordingAdapter;
import com.BriraRio.xuetang.adapter.EditMode;
import com.BriraRio.xuetang.adapter.listener.SelectionListener;
import com.BriraRio.xuetang.audio.AudioPlayer;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.Record;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.List;

public class MyRecordingActivity extends BaseActivity implements SelectionListener {
    private ListView recordList;
    private TextView bottomTextView;
    private HamburgerMenu hamburgerMenu;

    private RequestManager recordingManager;
    private XtUserDataControl userData;
    private List<Record> recordings;
    private RecordingAdapter recordingAdapter;
    private AudioPlayer recordingStore;

    /**
     * Popup menu anchored under the action bar's hamburger button; it forwards a tap on its delete
     * entry to the listener given at construction.
     */
    private class HamburgerMenu implements View.OnClickListener {
        private DisplayMetrics metrics;
        private PopupWindow popupWindow;
        private View.OnClickListener deleteListener;
        private TextView deleteTextView;

        public HamburgerMenu(Context context, View.OnClickListener deleteListener) {
            metrics = context.getResources().getDisplayMetrics();
            View contentView = LayoutInflater.from(context).inflate(
                    R.layout.xt_hamburger_my_recording, new RelativeLayout(context), false);
            int width = (int) MyRecordingActivity.this.getResources().getDimension(R.dimen.xt_hamburger_width);
            popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // An empty background drawable is set so that, with outside touch enabled, taps
            // outside the popup can dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
            popupWindow.setOutsideTouchable(true);

            deleteTextView = (TextView) contentView.findViewById(R.id.xthamburgermenuDeleteTextView);
            deleteTextView.setOnClickListener(this);
            this.deleteListener = deleteListener;
        }

        public void showAt(View anchor) {
            // The 20dp horizontal offset is converted to pixels for the screen; at a density of
            // 2.0 it becomes 40px.
            int dp_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
            popupWindow.showAsDropDown(anchor, dp_20, 0);
        }

        public void dismiss() {
            popupWindow.dismiss();
        }

        @Override
        public void onClick(View view) {
            AppUtils.hideKeyboard(view.getContext());
            int id = view.getId();
            switch (id) {
            case R.id.xthamburgermenuDeleteTextView: {
                deleteListener.onClick(view);
            }
            break;
            }
        }
    }

    private int studentId;

    /**
     * Entered from the popup: closes it and switches the screen into delete-selection mode.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            editMode = EditMode.DELETE;
            hamburgerMenu.dismiss();
            setEditMode(editMode);
        }
    };
    private void setupHamburgerButton() {
        getXtActionBar().setRightImageButton(R.drawable.xt_img_hamburger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hamburgerMenu.showAt(view);
            }
        });
    }

    private void setupCancelButton() {
        getXtActionBar().setRightText(R.string.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditMode(EditMode.NONE);
            }
        });
    }

    /**
     * NONE means normal browsing; any other value counts as editing.
     */
    private EditMode editMode = EditMode.NONE;

    private boolean isEditing() {
        return editMode != EditMode.NONE;
    }

    /**
     * Central switch for edit mode: the right action bar control becomes Cancel while editing and
     * the hamburger otherwise, and the adapter gets the same mode.
     */
    private void setEditMode(EditMode mode) {
        editMode = mode;
        if (isEditing()) {
            setupCancelButton();
        } else {
            setupHamburgerButton();
        }
        recordingAdapter.setEditMode(editMode);
        // The delete button is disabled on every mode change; onSelectionChanged enables it again
        // once at least one item is selected.
        bottomTextView.setEnabled(false);
        bottomTextView.setVisibility(isEditing() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setContentView(R.layout.xt_activity_my_recording);
        ApkEditorLoader.load(this);

        ActionBarStyles.applyTitleBackground(getXtActionBar());
        getXtActionBar().setTitle(R.string.xt_my_recordings);
        setFeatureEnabled(false);
        hamburgerMenu = new HamburgerMenu(this, deleteClickListener);
        setupHamburgerButton();

        recordingManager = new RequestManager(this, this);
        userData = new XtUserDataControl(this);
        // An extra of 0, or none at all, means no student was passed, so the logged-in student's
        // id is used.
        studentId = getIntent().getIntExtra("xt_intent_student_id", 0);
        if (studentId == 0) {
            studentId = userData.getLoginStudent().getStudent_id();
        }
        // The list filled by the load is the one initViews creates and hands to the adapter.
        loadRecordings();
    }

    @Override
    protected void onActionBarReady() {
        recordList = (ListView) findViewById(R.id.xtmyrecordingListView);
        bottomTextView = (TextView) findViewById(R.id.xtmyrecordingBottomFloatingTextView);
    }

    @Override
    protected void initViews() {
        recordings = new ArrayList<Record>();
        recordingStore = new AudioPlayer();
        recordingAdapter = new RecordingAdapter(this, recordings, recordList, recordingStore);
        recordingAdapter.setSelectionListener(this);
        recordList.setAdapter(recordingAdapter);

        // Hidden at first; setEditMode shows it only while editing.
        bottomTextView.setVisibility(View.INVISIBLE);
        bottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(view.getContext());
                UiHelper.showReloadDialog(MyRecordingActivity.this,
                        getString(R.string.xt_confirmation_for_delete_recording),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Selected positions are turned into record ids before the
                                // request, since positions in the list can change once items are
                                // removed.
                                List<Integer> checkedPositions = recordingAdapter
                                        .getSelectedPositions();
                                if (checkedPositions != null) {
                                    final int ids[] = new int[checkedPositions.size()];
                                    for (int i = 0; i < checkedPositions.size(); i++) {
                                        ids[i] = recordings.get(checkedPositions.get(i)).getRecordId();
                                    }

                                    // Only a status of 0 is acted on. Playback is stopped first if
                                    // any item is playing, so the player is not left on a
                                    // recording that is about to disappear.
                                    recordingManager.deleteRecords(ids, new BaseRequest.ResultCallback() {
                                        @Override
                                        public void onResult(int status, String message) {
                                            if (status == 0) {
                                                if (recordingAdapter.hasPlayingItem()) {
                                                    recordingStore.stop();
                                                    recordingAdapter.resetPlaying();
                                                }

                                                // Removal goes by id, not by position, because each
                                                // removal shifts later items. With positions 1 and 3
                                                // selected, removing index 1 moves the old index 3
                                                // to 2. The break stops after the first match for
                                                // each id.
                                                for (int i = 0; i < ids.length; i++) {
                                                    for (int j = 0; j < recordings.size(); j++) {
                                                        if (recordings.get(j).getRecordId() == ids[i]) {
                                                            recordings.remove(j);
                                                            break;
                                                        }
                                                    }
                                                }
                                                recordingAdapter.notifyDataSetChanged();
                                                setEditMode(EditMode.NONE);
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused when the screen leaves the foreground, and the adapter is redrawn so
        // its rows reflect the paused player.
        recordingStore.pause();
        recordingAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released when the activity is destroyed.
        recordingStore.release();
    }

    private void loadRecordings() {
        // The manager is created again here if it is missing, so this method does not depend on
        // onCreate having set it.
        if(recordingManager == null) {
            recordingManager = new RequestManager(this, this);
        }
        // The student id goes to the request as a string, and the adapter is redrawn only when the
        // status is 0.
        recordingManager.loadRecords(studentId + "", recordings, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int status, String message) {
                if (status == 0) {
                    recordingAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onSelectionChanged(int selectedSize) {
        // The bottom delete button is usable only while at least one recording is selected.
        bottomTextView.setEnabled(selectedSize > 0);
    }

    @Override
    protected String getSubtitle() {
        return  null;
    }
}
