/*
 * Pauses the shared Universal Image Loader singleton while a RecyclerView is dragged or flung, as
 * the two flags allow, and resumes it when scrolling stops. Every state change and scroll is then
 * passed on to an optional delegate listener, after the loader has been paused or resumed.
 */
package com.BriraRio.xuetang.view.recycler;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoadScrollListener extends RecyclerView.OnScrollListener {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final RecyclerView.OnScrollListener delegate;

    public ImageLoadScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this(pauseOnScroll, pauseOnFling, null);
    }

    public ImageLoadScrollListener(boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener customListener) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        delegate = customListener;
    }
	
	@Override
	public void onScrollStateChanged(RecyclerView view, int newState) {
		 switch (newState) {
           // Idle always resumes, even if neither flag caused a pause, so loading restarts once
           // scrolling ends.
           case RecyclerView.SCROLL_STATE_IDLE:
               imageLoader.resume();
               break;
           case RecyclerView.SCROLL_STATE_DRAGGING:
               if (pauseOnScroll) {
               	imageLoader.pause();
               }
               break;
           case RecyclerView.SCROLL_STATE_SETTLING:
               if (pauseOnFling) {
               	imageLoader.pause();
               }
               break;
       }
       if (delegate != null) {
           delegate.onScrollStateChanged(view, newState);
       }
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		// Scroll offsets do not affect loading; they are only forwarded.
		if (delegate != null) {
            delegate.onScrolled(view, dx, dy);
        }
	}

}
