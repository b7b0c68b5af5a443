package com.book.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Rounds the corners by drawing a white rounded mask and compositing the content over it with
 * SRC_IN, so only pixels inside the mask remain.
 */
public class RoundImageView extends ImageView {

	private final RectF maskRect = new RectF();
	
	private float radius = 20.0f;
	
	private final Paint imagePaint = new Paint();
	
	private final Paint maskPaint = new Paint();
	
	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	public RoundImageView(Context context) {
		super(context);
		initPaints();
	}

	private void initPaints() {
		imagePaint.setAntiAlias(true);
        imagePaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFFFFFFFF);
        
        // Converts the default 20 dp to pixels, giving 60 px at density 3. setRectAdius takes
        // pixels and is not scaled.
        radius = radius * getResources().getDisplayMetrics().density;
	}
	
	public void setRectAdius(float radius){
		this.radius = radius;
		invalidate();
	}

	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        float width = getWidth(), height = getHeight();
        // maskRect stays empty until the first layout, and both layers are bounded by it.
        maskRect.set(0, 0, width, height);
    }
    
    @Override
    public void draw(Canvas canvas) {
        // Layer holding the rounded mask
        canvas.saveLayer(maskRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        // Draw the rounded mask
        canvas.drawRoundRect(maskRect, radius, radius, maskPaint);
        // Layer for the view's content, composited with SRC_IN
        canvas.saveLayer(maskRect, imagePaint, Canvas.ALL_SAVE_FLAG);
        // super.draw will draw the view's bitmap and the
        // PorterDuffXFerMode will apply the mask.
        super.draw(canvas);
        // Composite the content layer onto the mask
        canvas.restore();
    }

}
