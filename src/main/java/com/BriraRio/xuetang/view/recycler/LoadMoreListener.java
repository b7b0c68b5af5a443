package com.BriraRio.xuetang.view.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView.l for loading more
 */
public abstract class LoadMoreListener extends RecyclerView.l {

	private int lastVisiblePosition;
	private int[] staggeredPositions;
	
	@Override
	public void a(RecyclerView recycler, int dx, int dy) {
		super.a(recycler, dx, dy);
		
		RecyclerView.h layoutManager = recycler.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			lastVisiblePosition = ((LinearLayoutManager) layoutManager).u();
		} else if (layoutManager instanceof GridLayoutManager) {
			lastVisiblePosition = ((GridLayoutManager) layoutManager).u();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager sgLayoutManager = (StaggeredGridLayoutManager) layoutManager;
			if (staggeredPositions == null) {
				staggeredPositions = new int[sgLayoutManager.i()];
			}
			sgLayoutManager.c(staggeredPositions);
			lastVisiblePosition = findMax(staggeredPositions);
		} else {
			throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
		}
	}
	
	@Override
	public void a(RecyclerView recycler, int newState) {
		super.a(recycler, newState);
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			RecyclerView.h layoutManager = recycler.getLayoutManager();
			int visibleItemCount = layoutManager.G();
			int totalItemCount = layoutManager.U() - 1;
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
		int result = positions[0];
		for (int position : positions) {
			result = Math.max(result, position);
		}
		return result;
	}

}
