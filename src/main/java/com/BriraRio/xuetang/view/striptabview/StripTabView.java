package com.BriraRio.xuetang.view.striptabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与 ViewPager 联动的横向标签栏. 子类决定标签样式与指示器的位置和外观, 并在绘制时调用 drawIndicator.
 */
public class StripTabView extends HorizontalScrollView {

    private final LinearLayout tabContainer;
    private final Rect indicatorRect = new Rect();
    private ViewPager viewPager;

    protected int tabCount;
    protected int currentPosition;
    protected float currentPositionOffset;
    protected int selectedPosition;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabContainer.getChildAt(position);
            if (tab != null) {
                smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth())
                        - (getWidth() - tab.getWidth()) / 2, 0);
            }
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public StripTabView(Context context) {
        this(context, null);
    }

    public StripTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StripTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        tabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            View tab = createTabView(i, title == null ? "" : title.toString());
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        currentPosition = viewPager.getCurrentItem();
        currentPositionOffset = 0f;
        select(currentPosition);
    }

    private void select(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    protected LinearLayout getTabContainer() {
        return tabContainer;
    }

    protected View createTabView(int position, String name) {
        TextView view = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        view.setText(name);
        return view;
    }

    /** 计算指示器位置, 默认为当前标签底部的横线 */
    protected void updateIndicatorRect(Rect rect) {
        View tab = tabContainer.getChildAt(currentPosition);
        if (tab == null) {
            rect.setEmpty();
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && next != null) {
            left = next.getLeft() * currentPositionOffset + left * (1f - currentPositionOffset);
            right = next.getRight() * currentPositionOffset + right * (1f - currentPositionOffset);
        }
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        rect.set((int) left, getHeight() - height, (int) right, getHeight());
    }

    protected Drawable getIndicatorDrawable() {
        return null;
    }

    protected void drawIndicator(Canvas canvas) {
        Drawable indicator = getIndicatorDrawable();
        if (tabCount == 0 || indicator == null) {
            return;
        }
        updateIndicatorRect(indicatorRect);
        indicator.setBounds(indicatorRect);
        indicator.draw(canvas);
    }
}
