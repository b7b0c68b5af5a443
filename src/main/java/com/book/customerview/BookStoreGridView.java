package com.book.customerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Goods grid of the store pages.
 */
public class BookStoreGridView extends GridViewWithHeaderAndFooter {
    public BookStoreGridView(Context context) {
        super(context);
    }

    public BookStoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
