package com.BriraRio.xuetang.view.recycler;

import android.support.v7.widget.RecyclerView;

import com.b.a.b.d_2;

public class ImageLoadScrollListener extends RecyclerView.l {

	private d_2 imageLoader = d_2.a();
	private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final RecyclerView.l delegate;

    public ImageLoadScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this(pauseOnScroll, pauseOnFling, null);
    }

    public ImageLoadScrollListener(boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.l customListener) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        delegate = customListener;
    }
	
	@Override
	public void a(RecyclerView view, int newState) {
		 switch (newState) {
           case RecyclerView.SCROLL_STATE_IDLE:
               imageLoader.j();
               break;
           case RecyclerView.SCROLL_STATE_DRAGGING:
               if (pauseOnScroll) {
               	imageLoader.i();
               }
               break;
           case RecyclerView.SCROLL_STATE_SETTLING:
               if (pauseOnFling) {
               	imageLoader.i();
               }
               break;
       }
       if (delegate != null) {
           delegate.a(view, newState);
       }
	}

	@Override
	public void a(RecyclerView view, int dx, int dy) {
		if (delegate != null) {
            delegate.a(view, dx, dy);
        }
	}

}
