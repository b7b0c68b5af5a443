/*
 * An InfiniteViewPager that installs a PagerScroller through reflection when it is constructed. It
 * can also pad itself so that each page has a given width, centred on the screen, with
 * neighbouring pages visible in the side margins.
 */
package com.BriraRio.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.daldaro.app.AppSettings;
import com.book.customerview.PagerScroller;
import com.BriraRio.widget.waylife.infiniteviewpager.InfiniteViewPager;

import java.lang.reflect.Field;

public class LoopViewPager extends InfiniteViewPager {
    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        setScroller(context);
    }

    private void setScroller(Context context) { // 通过反射替换ViewPager的Scroller
        try {
            // Replaces ViewPager's private mScroller field. If the lookup or the write fails, the
            // trace is printed and the default scroller stays.
            Field e = ViewPager.class.getDeclaredField("mScroller");
            e.setAccessible(true);
            PagerScroller scroller = new PagerScroller(context);
            e.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setItemWidth(int width) { // 设置ViewPager内部每个子项的宽度，使左右留有合适的余量
        // Does nothing without an adapter, which is why setAdapterWithItemWidth sets the adapter
        // first.
        if (getAdapter() != null) {
            int displayWidth = AppSettings.getInstance().getScreenWidth();
            // Uses the screen width, not the pager's width: a 1080 px screen with 900 px items
            // gives 90 px of padding on each side. With clipToPadding off, neighbouring pages are
            // drawn in that padding.
            int margin = (displayWidth - width) / 2;
            setClipToPadding(false);
            setPadding(margin, 0, margin, 0);
        }
    }

    public void setAdapterWithItemWidth(PagerAdapter adapter, int width) {
        super.setAdapter(adapter);
        setItemWidth(width);
    }

}
