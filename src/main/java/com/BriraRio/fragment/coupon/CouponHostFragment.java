/*
 * Hosts the two coupon pages in R.id.ll_login_fragment and switches between them when a child
 * calls the PageSwitchListener it was given. showPage reuses a fragment found by tag or creates
 * one, and for the goods page writes the coupon code into its arguments. On tablets the new page
 * is added or shown with an animation, and the source page is removed. On phones the container is
 * replaced and the change is added to the back stack. currentPage keeps a request for the page
 * already shown from doing anything.
 */
package com.BriraRio.fragment.coupon;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BriraRio.R;
import com.BriraRio.fragment.account.BaseUserFragment;

public class CouponHostFragment extends BaseUserFragment {
    public static final int PAGE_HOME = 0;
    public static final int PAGE_GOODS = 1;

    public interface PageSwitchListener {
        void onPageSelected(int page, String code, Fragment source);
    }

    private View rootView;

    private FragmentManager fragmentManager;

    /**
     * -1 means no page is shown yet, so the first showPage(PAGE_HOME) call always goes ahead.
     */
    private int currentPage = -1;

    PageSwitchListener pageListener = new PageSwitchListener() {
        @Override
        public void onPageSelected(int page, String code, Fragment source) {
            showPage(page, code, source);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_userinfo, null);
        initPages();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initPages() {
        currentPage = -1;
        // Child pages are placed using the same FragmentManager that holds this fragment.
        fragmentManager = getFragmentManager();
        showPage(PAGE_HOME, null, null);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @SuppressLint("NewApi")
    private void showPage(int page, String code, Fragment source) {
        // A repeated request for the current page is ignored, even if it carries a different code.
        if (currentPage == page) {
            return;
        }
        Fragment fragment = null;
        String tag = null;
        switch (page) {
            case PAGE_HOME:
                // Tags are set only by the phone path's replace call. On tablets, pages are added
                // without a tag, so this lookup finds nothing and a new page is created.
                fragment = fragmentManager.findFragmentByTag("coupon_home");
                if (fragment == null) {
                    fragment = new CouponHomeFragment();
                    ((CouponHomeFragment)fragment).setPageListener(pageListener);
                }
                tag = "coupon_home";
                break;
            case PAGE_GOODS:
                fragment = fragmentManager.findFragmentByTag("coupon_goods");
                if (fragment == null) {
                    fragment = new CouponGoodsFragment();
                    ((CouponGoodsFragment)fragment).setPageListener(pageListener);
                }
                // The code is stored in the fragment's arguments Bundle, created if missing.
                // CouponGoodsFragment reads it in initViews under the same key.
                Bundle bundle = fragment.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                    fragment.setArguments(bundle);
                }
                bundle.putString("GIFT_CARD_DOWNLOAD_BOOK_CODE", code);
                tag = "coupon_goods";
                break;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if(isTablet) {
            transaction.setCustomAnimations(R.animator.push_left_in, 0);
        }
        if (isTablet) {
            // Only tablets remove the calling page. On phones, replace already swaps out whatever
            // the container holds.
            if (source != null) transaction.remove(source);
            if (!fragment.isAdded()) {
                transaction.add(R.id.ll_login_fragment, fragment);
            } else {
                transaction.show(fragment);
            }
        } else {
            // Each phone switch adds a back stack entry. CouponHomeFragment's goBack pops all of
            // these entries at once.
            transaction.replace(R.id.ll_login_fragment, fragment, tag);
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Updated right after commit, even though the transaction itself runs later.
        currentPage = page;
    }
}
