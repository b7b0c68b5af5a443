/*
 * Scroll listener that notifies a subclass each time an AbsListView comes to rest with its final
 * adapter item visible; onScroll does nothing.
 */
package com.book.customerview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Calls {@link #onBottomReached()} when the list stops scrolling with its last item visible.
 */
public abstract class EndlessScrollListener implements OnScrollListener {

	// bottom View最后一次的位置
	private int lastVisiblePosition = 0;
	// 最后一次bottom view的top取值
	private int lastTop = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 首先判断是不是在最后一个item
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// Fires before the position bookkeeping below, so it runs on every idle stop at
				// the bottom whatever lastTop holds.
				onBottomReached();
				View endChild = view.getChildAt(view.getChildCount() - 1);
				if (endChild == null)
					return;

				int[] xy = new int[2];
				endChild.getLocationOnScreen(xy);

				int top = xy[1];

				// 当出现在屏幕最下方，往上拉的下一位置，相同的情况下，上一次原位置top和本次top不同，则继续拉动本次top和lastVisiblePosition
				if ((view.getLastVisiblePosition() != lastVisiblePosition)
						&& (lastTop != top)) {
					// Records the newly reached position and top and returns before the reset
					// below; falling through, or stopping away from the bottom, resets both to 0.
					lastVisiblePosition = view.getLastVisiblePosition();
					lastTop = top;
					return;
				}

				// 这个时候不再拉动，恢复原始情况
				if ((view.getLastVisiblePosition() == lastVisiblePosition)
						&& (lastTop == top)) {
					// doNothing
				}
			}

			// 恢复原始情况
			lastVisiblePosition = 0;
			lastTop = 0;
			return;
		}
	}

	public abstract void onBottomReached();
}
