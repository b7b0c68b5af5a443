/*
 * Shows a ProgressBar vertically by swapping width and height in the measure and size callbacks.
 * It rotates the canvas a quarter turn, so the parent draws its usual horizontal bar along the
 * view's height.
 */
package com.book.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {
	public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public VerticalProgressBar(Context context){
		super(context);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas){
		// A 90 degree turn about the origin moves the drawing outside the view. Translating by
		// -getWidth() along the rotated axis brings it back into bounds.
		canvas.rotate(90);
		canvas.translate(0, -getWidth());
		super.onDraw(canvas);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Measuring with the specs swapped and then swapping the results makes the parent size a
		// horizontal bar whose length becomes this view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		// The parent receives the rotated size, so it lays out its drawable for the horizontal
		// shape it draws.
		super.onSizeChanged(h, w, oldw, oldh);
	}
}
