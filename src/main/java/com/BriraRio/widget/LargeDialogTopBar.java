/*
 * A TopBar that, on devices AppSettings reports as tablets, removes all padding and uses its own
 * title background; the check runs once, in the constructor, and on other devices the bar is left
 * as TopBar sets it up.
 */
package com.BriraRio.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.BriraRio.R;
import com.daldaro.app.AppSettings;

public class LargeDialogTopBar extends TopBar {
    public LargeDialogTopBar(Context context) {
        this(context, null);
    }

    public LargeDialogTopBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeDialogTopBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (AppSettings.getInstance().isTablet()) {
            setPadding(0, 0, 0, 0);
            setBackgroundResource(R.drawable.img_usercentre_right_title_bg);
        }
    }
}
