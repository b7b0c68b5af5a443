/*
 * Dialog fragment that records its attaching context once per attach on every API level.
 * getSafeContext can then return a context below API 23, where getContext is unavailable.
 */
package com.app.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.support.annotation.CallSuper;

public class ContextDialogFragment extends DialogFragment{
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    @CallSuper
    public void attachContext(Context context) {
        this.context = context;
    }

    public Context getSafeContext() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getContext() : context;
    }
}
