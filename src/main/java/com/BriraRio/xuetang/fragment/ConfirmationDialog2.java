/*
 * Shows a message with two buttons in a bottom dialog and reports which one was clicked.
 * showConfirmation stores the message and callback on the instance and then shows the dialog;
 * bindViews finds the text view and buttons, and setupViews fills in the message and routes both
 * buttons to onClick. A click hides the soft keyboard, calls onPositive for the first button or
 * onNegative for the second, and always dismisses.
 */
package com.BriraRio.xuetang.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.utils.AppUtils;

/**
 * @description 对话框
 */
public class ConfirmationDialog2 extends BottomDialogFragment {
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private String message;
    private Callback listener;

    /**
     * Message and listener are kept in fields because the views are only filled later, in
     * setupViews; with a null listener a click still closes the dialog.
     */
    public void showConfirmation(FragmentManager manager, String tag, String message, Callback listener) {
        this.message = message;
        this.listener = listener;
        super.show(manager, tag);
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideSoftInput(v.getContext());
        if (listener != null) {
            switch (v.getId()) {
                case R.id.xtalertdialogBtn1:
                    listener.onPositive();
                    break;
                case R.id.xtalertdialogBtn2:
                    listener.onNegative();
                    break;
            }
        }
        dismiss();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xt_dialog_confirmation, container, false);
    }

    @Override
    protected void bindViews(View root) {
        messageView = (TextView) root.findViewById(R.id.xtdialogconfirmationTxtView);
        positiveButton = (Button) root.findViewById(R.id.xtalertdialogBtn1);
        negativeButton = (Button) root.findViewById(R.id.xtalertdialogBtn2);
    }

    @Override
    protected void setupViews(View root) {
        messageView.setText(message);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public interface Callback {
        void onPositive();

        void onNegative();
    }
}
