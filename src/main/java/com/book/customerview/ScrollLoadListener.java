package com.book.customerview;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Pauses image loading while a list scrolls and passes scroll events on to the given listener.
 */
public class ScrollLoadListener extends PauseOnScrollListener {
    public ScrollLoadListener(boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener customListener) {
        super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling, customListener);
    }
}
