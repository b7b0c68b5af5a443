package com.book.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of books on the shelf page.
 */
public class BookShelfGridView extends GridView {
    public BookShelfGridView(Context context) {
        super(context);
    }

    public BookShelfGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
