/*
 * Runs a vertical spinning reel on SmoothViewGroup with two ImageViews that swap places as it
 * scrolls. Images are drawn from a list by wrapping the index around its size. After each scroll
 * the next image is loaded into one view. Scrolling continues until the position is at least 40
 * and lands on the chosen index, then the finish listener is told.
 */
package com.book.customerview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.book.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class Gallery extends SmoothViewGroup {
	
	private List<String> imgList = new ArrayList<String>();
	private LotteryAnimFinishListener lotteryListener;
	private int chosenIndex;
	private Handler handler;
	
	public interface LotteryAnimFinishListener {
		public void onLotteryAnimFinish();
	}
	
	private ImageView[] imageViews = new ImageView[2];
	
	public Gallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Gallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void loadImages() {
		// With an empty list no views are built, and getImgItem is never reached with a zero size.
		if (imgList.size() == 0)
			return;
		removeAllViews();	
		// Both views share one params object sized to one item; addViewInLayout adds them without
		// requesting a new layout.
		MarginLayoutParams params = new MarginLayoutParams(itemWidth,itemHeight);
		for(int i = 0;i<imageViews.length;i++){
			imageViews[i] = new ImageView(getContext());
			addViewInLayout(imageViews[i], -1, params, true);
			ImageLoader2.getInstance().display((String)getImgItem(i), imageViews[i], null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			View childView = getChildAt(childIndex);
			MarginLayoutParams lp = (MarginLayoutParams) childView
					.getLayoutParams();
			int childLeft = 0;
			int childTop = 0;
			// The two views are stacked one item apart, starting at offsetY; isSwapped() decides
			// which one is on top.
			if(isSwapped()){
				if (childIndex == 1) {
					childLeft = lp.leftMargin;
					childTop = offsetY + itemHeight;
				} else if (childIndex == 0) {
					childLeft = lp.leftMargin;
					childTop = offsetY;
				}
			}
			else{
				if (childIndex == 0) {
					childLeft = lp.leftMargin;
					childTop = offsetY + itemHeight;
				} else if (childIndex == 1) {
					childLeft = lp.leftMargin;
					childTop = offsetY;
				}
			}
			childView.layout(childLeft, childTop, childLeft + itemWidth , childTop + itemHeight);
		}
	}

	@Override
	protected void onScrollEnd() {
		if(isSwapped()){
			// One of the two views, chosen by isSwapped(), is reloaded with the image at
			// position+1, wrapped to the list size.
			ImageLoader2.getInstance().display((String)getImgItem(position+1), imageViews[0], null);
		}
		else{
			ImageLoader2.getInstance().display((String)getImgItem(position+1), imageViews[1], null);
		}
		// Example: with 5 images and chosenIndex 2, positions 40 and 41 keep spinning, and
		// position 42 gives 42%5=2 and stops. lotteryListener is called with no null check, so it
		// must be set first.
		if(position<40)
			scrollNext();
		else if (chosenIndex == position%imgList.size())
		{
			lotteryListener.onLotteryAnimFinish();
			stopScroll();
			this.requestLayout();
		}
		else
			scrollNext();
	}

	@Override
	protected void requestRelayout() {
		requestLayout();
	}
	
	public void setImgList(List<String> list){
		// The caller's list is kept, not copied, so spinOnce removes from that same list.
		imgList = list;
		loadImages();
	}
	
	public void setChooses(int seq)
	{
		chosenIndex = seq;
	}
	
	private Object getImgItem(int index) {
		// The index wraps around the list; the list must not be empty.
		index %= imgList.size();
		return imgList.get(index);
	}
	
	public void spinOnce()
	{
		if (handler == null)
		{
			// The Handler is created on first use, bound to the calling thread's looper.
			handler = new Handler();
		}
		// The first image is dropped, and the first scroll starts 100 ms later.
		imgList.remove(0);
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				scrollNext();
			}
		}, 100);
	}
	
	public void setOnLotteryAnimFinishListener(LotteryAnimFinishListener l) {
		lotteryListener = l;
	}

}
