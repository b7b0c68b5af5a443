/*
 * A StripTabView whose tabs are inflated text views and whose indicator is a rounded
 * white-bordered drawable drawn behind them. updateIndicatorRect fits the indicator to the current
 * tab. During a swipe it blends the left and right edges toward the next tab by
 * currentPositionOffset. draw paints the indicator before the tabs so their text stays on top.
 */
package com.BriraRio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.BriraRio.R;
import com.BriraRio.xuetang.view.striptabview.StripTabView;

public class RoundedRectangleScrollTab extends StripTabView {
    private LayoutInflater inflater;

    /**
     * Create a instance of StripTabView.
     *
     * @param context context.
     */
    public RoundedRectangleScrollTab(Context context) {
        this(context, null);
    }

    /**
     * Create a instance of StripTabView.
     *
     * @param context context.
     * @param attrs   attribute of xml.
     */
    public RoundedRectangleScrollTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Create a instance of StripTabView.
     *
     * @param context  context.
     * @param attrs    attribute of xml.
     * @param defStyle style id from xml.
     */
    public RoundedRectangleScrollTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected View createTabView(int position, String name) {
        // Inflating against this with attachToRoot false keeps the layout params from the item XML
        // without adding the view here.
        android.widget.TextView view = (android.widget.TextView) inflater.inflate(R.layout.tab_strip_rounded_rectangle_item, this, false);
        view.setText(name);
        return view;
    }

    @Override
    protected void updateIndicatorRect(Rect rect) {
        android.widget.TextView firstTab = (android.widget.TextView) getTabContainer().getChildAt(currentPosition);
        // Nothing is set when there is no tab at currentPosition, so the rect keeps its previous
        // value.
        if (firstTab == null) {
            return;
        }

        float left = (float) firstTab.getLeft();
        float right = left + firstTab.getWidth();

        // Linear blend between tabs: current tab at left 0 width 100, next at left 100 width 150,
        // offset 0.4 gives left 40 and right 0.4*250 + 0.6*100 = 160.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            android.widget.TextView nextTab = (android.widget.TextView) getTabContainer().getChildAt(currentPosition + 1);
            left = (nextTab.getLeft() * currentPositionOffset + left * (1f - currentPositionOffset));
            right = (nextTab.getLeft() + nextTab.getWidth()) * currentPositionOffset + right * (1f - currentPositionOffset);
        }

        // top is used only to find the bottom; the rect always starts at y 0 and ends at the tab's
        // top plus top padding plus its height.
        int top = firstTab.getTop() + getPaddingTop();
        int bottom = top + firstTab.getHeight();
        // Tab positions are relative to the tab container, so left padding is added to place them
        // in this view.
        rect.set((int) left + getPaddingLeft(), 0, (int) right + getPaddingLeft(), bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // Painting the indicator first is what puts it behind the tab content drawn by super.draw.
        drawIndicator(canvas);
        super.draw(canvas);
    }

    @Override
    protected Drawable getIndicatorDrawable() {
        return getResources().getDrawable(R.drawable.circular_white_border);
    }
}
