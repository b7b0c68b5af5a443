package com.solvolix.epubreader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A line of status text drawn into a rectangle of the page's status bar.
 * Horizontal type: 1 left, 2 centre, 3 right.
 */
public class TextBoxView {
    private final Paint mPaint = new Paint();
    private final Rect mBounds = new Rect();
    private String mText = "";
    private int mHorizontalType = 1;

    public TextBoxView(Context context) {
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
    }

    public void setHorizontalType(int type) {
        mHorizontalType = type;
    }

    public void setBounds(Rect bounds) {
        mBounds.set(bounds);
    }

    public void draw(Canvas canvas) {
        String text = mText;
        float width = mPaint.measureText(text);
        int avail = mBounds.width();
        if (width > avail && text.length() > 0) {
            int n = mPaint.breakText(text, true, avail - mPaint.measureText("..."), null);
            text = text.substring(0, Math.max(n, 0)) + "...";
            width = mPaint.measureText(text);
        }
        float x = mBounds.left;
        if (mHorizontalType == 2) {
            x = mBounds.left + (avail - width) / 2;
        } else if (mHorizontalType == 3) {
            x = mBounds.right - width;
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float y = mBounds.top + (mBounds.height() - (fm.bottom - fm.top)) / 2 - fm.top;
        canvas.drawText(text, x, y, mPaint);
    }
}
