/*
 * Draws a book cover frame with three layers: a shade background, a book image, a clickable
 * overlay on top, and an optional square badge at the right edge. The height is derived from the
 * width. Each measure pass passes the offered width to setWidth, which sets a 3:4 content area
 * plus padding from fixed ratios and sizes the badge to 0.33 of the width. setTag shows or hides
 * the badge, and setOnClickListener routes clicks to the overlay.
 */
package com.book.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BriraRio.R;
import com.BriraRio.constants.AppConstants;

public class CoverView extends RelativeLayout {

	/**
	 * ImageView showing the book background
	 */
	private ImageView bookView;

	private ImageView overlayView;

	/**
	 * These ratios set the padding that lets the shade background show around the book image; the
	 * bottom padding is what getShadowBottom returns.
	 */
	private final float paddingLeftRatio = 0.028f;
	private final float paddingRightRatio = 0.028f;
	private final float paddingTopRatio = 0.028f;
	private final float paddingBottomRatio = 0.040f;
	private final float tagSizeRatio = 0.33f;

	private ImageView tagView;

	public static final int ICON_TYPE_0 = 0;
	public static final int ICON_TYPE_1 = 1;
	public static final int ICON_TYPE_2 = 2;
	public static final int ICON_TYPE_3 = 3;
	public static final int ICON_TYPE_4 = 4;
	public static final int ICON_TYPE_5 = 5;

	public CoverView(Context context) {
		super(context);
		initViews(context, null);
	}

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public CoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet att) {
		setBackgroundResource(R.drawable.shade_bg);
		bookView = new ImageView(context);
		bookView.setImageResource(R.drawable.book_bg);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(bookView, params);
		overlayView = new ImageView(context);
		addView(overlayView, params);

		tagView = new ImageView(getContext());
		tagView.setVisibility(View.GONE);
		// The badge starts hidden at 1x1 pixel; setWidth or setCoverWidth later gives it its real
		// square size.
		params = new LayoutParams(1,1);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(tagView, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The layout params are rewritten from the offered width before the default measure, so
		// each pass recomputes the height from the width.
		setWidth(MeasureSpec.getSize(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public ImageView getImageView(){
		return bookView;
	}


	public void setCoverWidth(int w){
		// Here w is the content width, and the padding is added around it. For w=300: width
		// 300/0.944=317, height 300/3*4=400, 400/0.932=429, padding 8,12,8,17, and a 104px badge.
		getLayoutParams().width = (int) (w / (1 - paddingLeftRatio - paddingRightRatio));
		getLayoutParams().height = (int)(w/3 *4 /(1 - paddingTopRatio - paddingBottomRatio)); 
		int width = getLayoutParams().width;
		int height = getLayoutParams().height;
		setPadding((int)(width*paddingLeftRatio), (int)(height*paddingTopRatio), (int)(width*paddingRightRatio) ,  (int)(height*paddingBottomRatio));
		tagView.getLayoutParams().width = (int) (getLayoutParams().width*tagSizeRatio);
		tagView.getLayoutParams().height = tagView.getLayoutParams().width;
	}


	public void setWidth(int w) {
		getLayoutParams().width = w;
		w = getLayoutParams().width;
		// Here w is the outer width, and the padding is taken from inside it. For w=300: padding 8
		// and 8, content 284, 284/3 truncates to 94, 94*4=376, 376/0.932=403, vertical padding 11
		// and 16, and a 99px badge.
		int paddingLeft = (int) (w * paddingLeftRatio);
		int paddingRight = (int) (w * paddingRightRatio);
		int width = w - paddingLeft - paddingRight;
		int height = (int)(width/3 *4 /(1 - paddingTopRatio - paddingBottomRatio)); 
		getLayoutParams().height = height;
		setPadding(paddingLeft, (int)(height*paddingTopRatio), paddingRight ,  (int)(height*paddingBottomRatio));

		tagView.getLayoutParams().width = (int) (getLayoutParams().width*tagSizeRatio);
		tagView.getLayoutParams().height = tagView.getLayoutParams().width;
	}


	public void setTag(@ResId int tagIndex){
		// tagIndex indexes AppConstants.badgeDrawableIds and is replaced by the drawable id stored
		// there; 0 or any out-of-range value hides the badge.
		if(tagIndex > 0 && tagIndex < AppConstants.badgeDrawableIds.length){
			tagIndex = AppConstants.badgeDrawableIds[tagIndex];
			tagView.setImageResource(tagIndex);
			tagView.setVisibility(View.VISIBLE);
		}else
			tagView.setVisibility(View.GONE);
	}


	@interface ResId {

	}

	public int getShadowBottom(){
		return getPaddingBottom();
	}

	@Override
	public void setOnClickListener(OnClickListener l){
		// The overlay gets the gray image only while a listener is set; a null listener passes
		// resource 0 and detaches the click.
		overlayView.setImageResource(l != null ? R.drawable.gray_tran_bg : 0);
		overlayView.setOnClickListener(l);
	}

}
