package com.book.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the store pages (banner and groups as headers).
 */
public class MyListView extends ListView {
    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
