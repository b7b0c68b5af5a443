/*
 * Shows a bottom dialog with a message and two buttons, and reports which button was pressed to a
 * ConfirmationListener. showConfirmation stores the message, button texts and listener, and then
 * shows the dialog. setupViews copies them onto the views. A click on either button notifies the
 * listener and closes the dialog.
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

public class ConfirmationDialog extends BottomDialogFragment {

    private ConfirmationListener listener;
    private TextView titleView;
    private Button confirmButton;
    private Button cancelButton;
    private String message;
    private String[] buttonTexts;

    /**
     * setupViews reads these fields, so they are stored before show is called. buttonTexts needs
     * at least two entries: index 0 for confirm and index 1 for cancel.
     */
    public void showConfirmation(FragmentManager fragmentManager, String tag, String message,
                                 String[] buttonTexts, ConfirmationListener listener) {

        this.listener = listener;
        this.message = message;
        this.buttonTexts = buttonTexts;
        super.show(fragmentManager, tag);
    }

    /**
     * The click sound plays and the dialog closes on every click, even when no listener is set.
     * Only the two known button ids reach the listener.
     */
    @Override
    public void onClick(View v) {
        AppUtils.playClickSound(v.getContext());
        if (listener != null) {
            switch (v.getId()) {
                case R.id.xtalertdialogBtn1:
                    listener.onConfirm();
                    break;
                case R.id.xtalertdialogBtn2:
                    listener.onCancel();
                    break;
                default:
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
    protected void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.xtdialogconfirmationTxtView);
        confirmButton = (Button) view.findViewById(R.id.xtalertdialogBtn1);
        cancelButton = (Button) view.findViewById(R.id.xtalertdialogBtn2);
    }

    @Override
    protected void setupViews(View view) {
        titleView.setText(message);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Indexes 0 and 1 line up with the confirm and cancel buttons bound above.
        confirmButton.setText(buttonTexts[0]);
        cancelButton.setText(buttonTexts[1]);
    }

    public interface ConfirmationListener {
        void onConfirm();
        void onCancel();
    }
}
