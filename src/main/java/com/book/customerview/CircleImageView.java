package com.book.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle, with an optional outer and inner border ring.
 */
public class CircleImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private int borderColor = Color.WHITE;
    private int innerBorderColor = Color.TRANSPARENT;
    private float borderWidth;
    private float innerBorderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorderColor(int outerColor, int innerColor) {
        borderColor = outerColor;
        innerBorderColor = innerColor;
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        invalidate();
    }

    public void setBorderWidth(float outerWidth, float innerWidth) {
        borderWidth = outerWidth;
        innerBorderWidth = innerWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, Math.max(0, radius - borderWidth - innerBorderWidth), Path.Direction.CW);
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
        drawRing(canvas, cx, cy, radius, borderWidth, borderColor);
        drawRing(canvas, cx, cy, radius - borderWidth, innerBorderWidth, innerBorderColor);
    }

    private void drawRing(Canvas canvas, float cx, float cy, float outerRadius, float width, int color) {
        if (width <= 0) {
            return;
        }
        borderPaint.setColor(color);
        borderPaint.setStrokeWidth(width);
        canvas.drawCircle(cx, cy, outerRadius - width / 2, borderPaint);
    }
}
