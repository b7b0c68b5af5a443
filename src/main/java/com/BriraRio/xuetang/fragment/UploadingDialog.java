/*
 * Bottom dialog that shows upload progress as a percentage and can offer a cancel button.
 * setCancelable2 has to be called before the views are set up: when it is false, setupViews hides
 * the button and onActivityCreated makes the dialog non-cancellable. setCancelCallback supplies
 * what cancelling does. setProgress rewrites the text, so it needs bindViews to have run.
 */
package com.BriraRio.xuetang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.utils.AppUtils;

/**
 * 上传进度对话框
 */
public class UploadingDialog extends BottomDialogFragment {
    public interface UploadCancelCallback {
        void onCancel();
    }

    private UploadCancelCallback cancelCallback;

    public void setCancelCallback(UploadCancelCallback callback) {
        this.cancelCallback = callback;
    }

    private boolean cancelable = true;

    public void setCancelable2(boolean cancelable) {
        this.cancelable = cancelable;
    }

    private TextView progressText;
    private Button cancelButton;

    @Override
    public void onClick(View v) {
        AppUtils.onClickEvent(v.getContext());
        switch (v.getId()) {
            case R.id.xtdialoguploadingCancelBtn: {
                // Without a callback, tapping cancel neither notifies anyone nor closes the
                // dialog.
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                    dismiss();
                }
                break;
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xt_dialog_uploading, container, false);
    }

    @Override
    protected void bindViews(View rootView) {
        progressText = (TextView) rootView.findViewById(R.id.xtdialoguploadingProgressTxtView);
        cancelButton = (Button) rootView.findViewById(R.id.xtdialoguploadingCancelBtn);
    }

    @Override
    protected void setupViews(View rootView) {
        if (!cancelable) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setOnClickListener(this);
        }
        // The text starts at 0%, and each setProgress call formats its value with a percent sign,
        // so 45 gives "45%".
        progressText.setText(getResources().getString(R.string.xt_uploading_with_percentage, "0%"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCancelable(cancelable);
        // Touches outside never dismiss the dialog, even when it is cancelable.
        getDialog().setCanceledOnTouchOutside(false);
    }

    public void setProgress(int percentage) {
        progressText.setText(getResources().getString(R.string.xt_uploading_with_percentage, percentage + "%"));
    }
}
