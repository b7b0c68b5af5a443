/*
 * Feeds a fixed list of prebuilt fragments to a ViewPager. Each fragment is paired with a title
 * and an optional drawable icon. Creating a TabPage replaces its fragment's arguments with a
 * bundle holding the title under "tag", so each fragment can read its own tab title. Pages are
 * returned as stored and are never created lazily.
 */
package com.BriraRio.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private List<TabPage> pages;

    public TabFragmentAdapter(FragmentManager fm, List<TabPage> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        TabPage page = pages.get(position);

        // A null page or fragment throws instead of handing null to the pager.
        if(page == null || page.fragment == null) {
            throw new IllegalArgumentException("SimpleFragmentPagerAdapter: mPagers is null!!!");
        }

        return page.fragment;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only a null list is guarded; an out-of-range position still throws.
        return pages == null ? "" : pages.get(position).title;
    }

    public static class TabPage {
        Fragment fragment;
        String title;
        @DrawableRes
        int iconRes;

        public TabPage(Fragment fragment, String title) {
            // An icon resource of 0 stands for no icon.
            this(fragment, title, 0);
        }

        public TabPage(Fragment fragment, String title, int iconRes) {
            this.fragment = fragment;
            this.title = title;
            this.iconRes = iconRes;
            // setArguments replaces any bundle the fragment already had. It must run before the
            // fragment is added to a FragmentManager, because Android rejects it once the
            // fragment's state is saved.
            Bundle args = new Bundle();
            args.putString("tag", title);
            fragment.setArguments(args);
        }

        @DrawableRes
        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }
}
