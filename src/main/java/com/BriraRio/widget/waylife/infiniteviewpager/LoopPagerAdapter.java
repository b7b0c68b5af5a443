package com.BriraRio.widget.waylife.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that repeats its real pages so an {@link InfiniteViewPager} can scroll on without end.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
    static final int LOOP_FACTOR = 1000;

    public abstract int getRealCount();

    protected abstract View instantiateRealItem(ViewGroup container, int realPosition);

    @Override
    public int getCount() {
        int realCount = getRealCount();
        return realCount > 1 ? realCount * LOOP_FACTOR : realCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = instantiateRealItem(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
