package com.BriraRio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Read-only star rating shown with comments and book details.
 */
public class YgRatingBar extends RatingBar {
    public YgRatingBar(Context context) {
        this(context, null);
    }

    public YgRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setIsIndicator(true);
    }
}
