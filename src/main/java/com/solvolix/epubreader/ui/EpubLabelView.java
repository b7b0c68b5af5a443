package com.solvolix.epubreader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text button of the epub reader menus.
 */
public class EpubLabelView extends TextView {
    public EpubLabelView(Context context) {
        super(context);
    }

    public EpubLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
