/*
 * Clips the ImageView's drawing to a rectangle with 50 px rounded corners covering the whole view,
 * then lets ImageView draw inside that clip.
 */
package com.book.customerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {

	public RoundCornerImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RoundCornerImageView(Context context){
		super(context);
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas){
		Path path = new Path();
		int width = getWidth();
		int height = getHeight();
		
		RectF rectF = new RectF(0, 0, width,  height);
		path.addRoundRect(rectF, 50.0f, 50.0f, Path.Direction.CW);
		// The clip must be set before super.onDraw, since only drawing done after it is limited to
		// the rounded shape.
		canvas.clipPath(path);
		
		super.onDraw(canvas);
	}

}
