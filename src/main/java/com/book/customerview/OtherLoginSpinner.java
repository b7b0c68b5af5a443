package com.book.customerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The province / library chooser of the library sign-in page; greyed out while disabled.
 */
public class OtherLoginSpinner extends NeuSpinner {

    public OtherLoginSpinner(Context context) {
        super(context);
    }

    public OtherLoginSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
