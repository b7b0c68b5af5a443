/*
 * Triggers onLoadMore when a RecyclerView stops scrolling with its last item visible. onScrolled
 * records the last visible adapter position for the current layout manager, and
 * onScrollStateChanged checks it when the state becomes idle. A subclass supplies onLoadMore. The
 * check relies on the position from the most recent onScrolled, so before any scroll it is still
 * 0.
 */
package com.BriraRio.xuetang.view.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView.l for loading more
 */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

	private int lastVisiblePosition;
	private int[] staggeredPositions;
	
	@Override
	public void onScrolled(RecyclerView recycler, int dx, int dy) {
		super.onScrolled(recycler, dx, dy);
		
		RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		} else if (layoutManager instanceof GridLayoutManager) {
			lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager sgLayoutManager = (StaggeredGridLayoutManager) layoutManager;
			// The array is made once, on first use, sized to the span count at that time. It is
			// then reused for every scroll.
			if (staggeredPositions == null) {
				staggeredPositions = new int[sgLayoutManager.getSpanCount()];
			}
			sgLayoutManager.findLastVisibleItemPositions(staggeredPositions);
			// Staggered layouts report one last position per span; the largest counts as the last
			// visible item.
			lastVisiblePosition = findMax(staggeredPositions);
		} else {
			// Any other layout manager throws on the first scroll.
			throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
		}
	}
	
	@Override
	public void onScrollStateChanged(RecyclerView recycler, int newState) {
		super.onScrollStateChanged(recycler, newState);
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
			int visibleItemCount = layoutManager.getChildCount();
			// This is the last adapter index. For example, with 20 items it is 19, and a recorded
			// last visible position of 19 triggers a load.
			int totalItemCount = layoutManager.getItemCount() - 1;
			// Requiring at least one child stops an empty list from loading. If the list has
			// exactly one item, the index is 0 and any idle state triggers a load.
			if (visibleItemCount > 0 && lastVisiblePosition >= totalItemCount) {
				onLoadMore();
			}
		}
	}

	public abstract void onLoadMore();

	/**
	 * Find maximal value in array of positions. Used in grids
	 * 
	 * @param positions positions of views
	 * @return maximal position
	 */
	private int findMax(int[] positions) {
		// Starts from the first element, so the array must not be empty; a span count of at least
		// 1 keeps it non-empty.
		int result = positions[0];
		for (int position : positions) {
			result = Math.max(result, position);
		}
		return result;
	}

}
