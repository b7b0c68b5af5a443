/*
 * A horizontal row of dot images, one per page of a ViewPager; the dot for the current page shows
 * the checked drawable. setViewPager rebuilds the dots from the adapter's count, or from the
 * adapter's getRealCount for a LoopViewPager. It then registers a page-change listener that
 * unchecks the previously selected dot and checks dot position % pageCount. The unchecked drawable
 * is applied when dots are created, so setIndicatorDrawables should come before setViewPager.
 */
package com.BriraRio.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.BriraRio.R;
import com.BriraRio.widget.waylife.infiniteviewpager.LoopPagerAdapter;

public class CircleIndicatorView extends LinearLayout{
	private ImageView[] indicators;
	private int selectedIndex = 0;
	private int checkedDrawable = R.drawable.xt_img_composition_point_check;
	private int uncheckedDrawable = R.drawable.xt_img_composition_point_uncheck;
	/**
	 * The size is in dp and is converted to pixels for each dot; each side margin is half of it.
	 * At density 2 a dot is 14 px with 7 px margins, leaving 14 px between dots.
	 */
	private final int dotSize = 7;

	public CircleIndicatorView(Context context) {
		super(context);
	}
	
	public CircleIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CircleIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Checks the dot at i and records it, but does not uncheck the old dot; onPageSelected does
	 * that first. An index at or beyond the dot count is ignored.
	 */
	private void setHighlightItem(int i){
		if(indicators!=null && i < indicators.length){
			indicators[i].setImageResource(checkedDrawable);
			selectedIndex = i;
		}
	}
	
	public void setIndicatorDrawables(int checked,int unchecked){
		checkedDrawable = checked;
		uncheckedDrawable = unchecked;
	}
	
	public void setViewPager(ViewPager viewPager){
		removeAllViews();
		if (viewPager.getAdapter() == null){
			throw new IllegalArgumentException("你的ViewPager没有设置Adapter！！！");
		}
		int size = viewPager.getAdapter().getCount();
        // For a LoopViewPager the dot count comes from getRealCount on its LoopPagerAdapter
        // instead of getCount.
        if (viewPager instanceof LoopViewPager) {
            LoopViewPager infiniteViewPager = (LoopViewPager) viewPager;
            size = ((LoopPagerAdapter) infiniteViewPager.getAdapter()).getRealCount();
        }
		indicators = new ImageView[size];
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = new ImageView(getContext());
			indicators[i].setImageResource(uncheckedDrawable);
			int size1 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dotSize,
					getResources().getDisplayMetrics());
			LinearLayout.LayoutParams params = new LayoutParams(size1, size1);
			params.leftMargin = size1/2;
			params.rightMargin = size1/2;
			addView(indicators[i],params);
			setHighlightItem(0);
		}
        // The final copy is captured by the listener. A looping position maps back to a dot by
        // modulo, e.g. position 7 with 5 pages selects dot 2.
        final int pageCount = size;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1,
					int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Reverts the dot chosen last time before the new one is highlighted, so only one
				// dot shows as checked.
				if(indicators!=null && selectedIndex < indicators.length){
					indicators[selectedIndex].setImageResource(uncheckedDrawable);
				}
				 setHighlightItem(position % pageCount);
			}
		});
			
	}

}
