package com.BriraRio.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/**
 * Message and confirm dialogs; button listeners receive the clicked button view.
 */
public class DialogHelper {

    public static Dialog show(Context context, String title, String message, String confirmText,
                              View.OnClickListener confirmListener) {
        return DialogBuilder.with(context).setTitle(title).setMessage(message)
                .setConfirmText(confirmText).setConfirmListener(confirmListener).show();
    }

    public static Dialog showMessage(Context context, int messageRes, View.OnClickListener confirmListener) {
        return DialogBuilder.with(context).setMessage(messageRes).setConfirmListener(confirmListener).show();
    }

    public static Dialog showMessage(Context context, int messageRes, int confirmTextRes,
                                     View.OnClickListener confirmListener) {
        return DialogBuilder.with(context).setMessage(messageRes).setConfirmText(context.getText(confirmTextRes))
                .setConfirmListener(confirmListener).show();
    }

    public static Dialog showConfirmDialog(Context context, int messageRes, int confirmTextRes, int cancelTextRes,
                                           View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        return DialogBuilder.with(context).setMessage(messageRes).setConfirmText(context.getText(confirmTextRes))
                .setCancelText(context.getText(cancelTextRes)).setConfirmListener(confirmListener)
                .setCancelListener(cancelListener).show();
    }

    public static class DialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence confirmText;
        private CharSequence cancelText;
        private View.OnClickListener confirmListener;
        private View.OnClickListener cancelListener;

        private DialogBuilder(Context context) {
            this.context = context;
        }

        public static DialogBuilder with(Context context) {
            return new DialogBuilder(context);
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setMessage(int messageRes) {
            return setMessage(context.getText(messageRes));
        }

        public DialogBuilder setConfirmText(CharSequence confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public DialogBuilder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public DialogBuilder setConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public DialogBuilder setCancelListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Dialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(message);
            builder.setPositiveButton(TextUtils.isEmpty(confirmText) ? context.getText(android.R.string.ok) : confirmText,
                    forward(confirmListener));
            if (!TextUtils.isEmpty(cancelText)) {
                builder.setNegativeButton(cancelText, forward(cancelListener));
            }
            return builder.show();
        }

        private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }
            };
        }
    }
}
