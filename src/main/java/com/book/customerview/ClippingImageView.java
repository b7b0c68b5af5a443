package com.book.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image that shows only the horizontal band between two offsets (the selected range between the two
 * thumbs of {@link TwoSliderSeekBar}); after {@link #reset()} it shows nothing until new metrics are set.
 */
public class ClippingImageView extends ImageView {
    private int clipLeft;
    private int clipRight;

    public ClippingImageView(Context context) {
        super(context);
    }

    public ClippingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClippingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMetrics(int left, int right) {
        clipLeft = Math.min(left, right);
        clipRight = Math.max(left, right);
        invalidate();
    }

    public void reset() {
        clipLeft = 0;
        clipRight = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(clipLeft, 0, clipRight, getHeight());
        super.onDraw(canvas);
        canvas.restore();
    }
}
