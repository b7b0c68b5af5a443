package com.BriraRio.widget.waylife.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that starts in the middle of a {@link LoopPagerAdapter} and can page forward on a timer.
 */
public class InfiniteViewPager extends ViewPager {
    private long autoScrollDuration = 3000;
    private boolean autoScrolling;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (autoScrolling && adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            scheduleNext();
        }
    };

    public InfiniteViewPager(Context context) {
        this(context, null);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LoopPagerAdapter && ((LoopPagerAdapter) adapter).getRealCount() > 1) {
            int realCount = ((LoopPagerAdapter) adapter).getRealCount();
            setCurrentItem(realCount * (LoopPagerAdapter.LOOP_FACTOR / 2), false);
        }
    }

    public void setAutoScrollDuration(long duration) {
        autoScrollDuration = duration;
    }

    public void startAutoScroll() {
        autoScrolling = true;
        scheduleNext();
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(autoScrollTask);
    }

    private void scheduleNext() {
        removeCallbacks(autoScrollTask);
        if (autoScrolling) {
            postDelayed(autoScrollTask, autoScrollDuration);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(autoScrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleNext();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }
}
