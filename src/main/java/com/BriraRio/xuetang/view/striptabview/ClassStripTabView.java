package com.BriraRio.xuetang.view.striptabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 班级/作业分页标签栏: 当前标签底部画橙色横线, 记住最后选中的标签.
 */
public class ClassStripTabView extends StripTabView {

    private final Drawable indicator = new ColorDrawable(Color.rgb(0xFF, 0x8A, 0x00));

    public ClassStripTabView(Context context) {
        super(context);
    }

    public ClassStripTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLastItem() {
        return selectedPosition;
    }

    @Override
    protected Drawable getIndicatorDrawable() {
        return indicator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }
}
