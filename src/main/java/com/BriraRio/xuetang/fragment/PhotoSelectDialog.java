/*
 * Bottom dialog that offers to take a photo, pick one, or save the image at a given URL. The save
 * row is shown only when a URL was set before the view is built, so setPhotoUrl has to be called
 * before the dialog is shown. Capture and pick requests are given the target fragment when one is
 * set, and otherwise the host activity. Every click dismisses the dialog after its action has run.
 */
package com.BriraRio.xuetang.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.xuetang.constants.AppConstants;
import com.BriraRio.xuetang.constants.ImagePicker;
import com.book.utils.AppUtils;
import com.book.utils.FileUtils2;
import com.book.utils.ImageLoader2;
import com.book.utils.ToastUtils;

public class PhotoSelectDialog extends BottomDialogFragment {

    private TextView takePhotoView;
    private TextView selectPhotoView;
    private TextView savePhotoView;
    
    private String photoUrl;

    public static PhotoSelectDialog newInstance() {
        PhotoSelectDialog instance = new PhotoSelectDialog();
        return instance;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xt_dialog_select_photo, container, false);
    }

    @Override
    protected void bindViews(View view) {
        takePhotoView = (TextView) view.findViewById(R.id.xtdialogselectphotoTake);
        selectPhotoView = (TextView) view.findViewById(R.id.xtdialogselectphotoSelect);
        savePhotoView = (TextView) view.findViewById(R.id.xtdialogselectphotoSave);
    }

    @Override
    protected void setupViews(View view) {
        takePhotoView.setOnClickListener(this);
        selectPhotoView.setOnClickListener(this);
        savePhotoView.setOnClickListener(this);
        // Visibility is decided once, here; a URL set after the view exists does not reveal the
        // save row.
        savePhotoView.setVisibility(TextUtils.isEmpty(photoUrl) ? View.GONE : View.VISIBLE);
    }
    
    public void setPhotoUrl(String photoUrl){
    	this.photoUrl = photoUrl;
    }

    @Override
    public void onClick(View v) {
        AppUtils.performClickFeedback(v.getContext());
        switch (v.getId()) {
            case R.id.xtdialogselectphotoTake: {
                // When a target fragment is set, the picker is handed that fragment in place of
                // the activity.
                if (getTargetFragment() != null){
                    ImagePicker.startCapture(getTargetFragment());
                } else {
                    ImagePicker.startCapture(getActivity());
                }
                break;
            }
            case R.id.xtdialogselectphotoSelect: {
                if (getTargetFragment() != null){
                    ImagePicker.startPick(getTargetFragment());
                } else {
                    ImagePicker.startPick(getActivity());
                }
                break;
            }
            case R.id.xtdialogselectphotoSave: {
                try {
                	String fullFileName = ImageLoader2.getInstance().getCachedPath(photoUrl);
                	// The file name is the part after the last slash. For example, a cache path
                	// ending in /cache/abc gives abc, which is copied to the capture directory as
                	// neuChildXT_abc.jpg. A null cached path or a failed copy throws and lands in
                	// the catch, which shows the failure toast instead.
                	int index = fullFileName.lastIndexOf("/");
					String fileName = fullFileName.substring(index).substring(1);
					FileUtils2.copyFileByPath(fullFileName, AppConstants.captureDir + "neuChildXT_" + fileName + ".jpg");
					// The dialog may already be detached, so the toast is shown only while an
					// activity is attached.
					if (getActivity() != null) {
						ToastUtils.showToast(getActivity(), R.string.xt_save_success);
					}
				} catch (Exception e) {
					if (getActivity() != null) {
						ToastUtils.showToast(getActivity(), R.string.xt_save_failure);
					}
				}
                break;
            }
        }
        dismiss();
    }
}
