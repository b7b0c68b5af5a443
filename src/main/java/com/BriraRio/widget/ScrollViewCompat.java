/*
 * A ScrollView that forwards every scroll-position change, after ScrollView's own handling, to one
 * optional listener, passing itself as the view.
 */
package com.BriraRio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewCompat extends ScrollView {

	public ScrollViewCompat(Context context) {
		this(context, null);
	}
	
	public ScrollViewCompat(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ScrollViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    /**
     * Only one listener is held; setting another replaces it, and null turns forwarding off.
     */
    private OnScrollChangedListener scrollListener;

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        scrollListener = onScrollChangedListener;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged2(View view, int l, int t, int oldl, int oldt);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so ScrollView has finished its own handling before the listener hears
        // of the change.
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScrollChanged2(this, l, t, oldl, oldt);
        }
    }
}
