/*
 * Base for portrait-locked dialog-style screens that host one fragment in a full-screen container.
 * showFragment swaps in the container layout and gives the fragment a role and the window width as
 * arguments. It turns swipe-back off on large screens. On small screens, finish plays a slide-out
 * animation.
 */
package com.BriraRio.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.BriraRio.R;
import com.book.utils.AppUtils;

public abstract class BaseUserActivity extends LargeDialogActivity{
    public static final String EXTRA_ROLE = "ROLE";
    public static final int ROLE_FIRST = 0;
    public static final int ROLE_SECOND = 1;
    public static final int ROLE_THIRD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait locking is set before super.onCreate, so it is already in place while the base
        // class creates the screen.
        setPortraitLocked(true);
        super.onCreate(savedInstanceState);
    }

    public void showFragment(Fragment fragment) {
        showFragment(fragment, null);
    }

    public void showFragment(Fragment fragment, Bundle bundle) {
        // Every call resets the content view, so a new container replaces whatever was shown
        // before, even when fragment is null.
        setContentView(R.layout.activity_container_all_screen);

        if (fragment != null) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // The role is always ROLE_SECOND, overwriting any role already in a caller-supplied
            // bundle.
            bundle.putInt(EXTRA_ROLE, ROLE_SECOND);
            bundle.putInt("window_width",getWindowWidth());
            fragment.setArguments(bundle);

            transaction.replace(R.id.layout_container, fragment);
            transaction.commit();
        }
        if (AppUtils.isLargeScreen(this)) {
            setSwipeBackEnabled(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation override is applied right after finish and only on small screens,
        // where it replaces the default transition.
        if (!AppUtils.isLargeScreen(this)) {
            overridePendingTransition(0, R.anim.anim_age_right_out);
        }
    }
}
