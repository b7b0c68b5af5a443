/*
 * Defers a subclass's loading until the fragment both has a view and is visible to the user.
 * onViewCreated and setUserVisibleHint(true) each run the same check, so onLazyLoad runs on
 * whichever of the two comes last. It runs again on each later view creation or visible hint.
 */
package com.torvovan.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;

import com.app.fragment.BaseFragment;
import com.book.utils.NetworkErrorHelper;

public class LazyLoadFragment extends BaseFragment {

    private boolean viewCreated = false;
    private Context context2;
    private NetworkErrorHelper viewHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that getContext goes on returning this context where super would return null;
        // nothing here ever resets it.
        context2 = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context2 = context;
    }

    @Nullable
    @Override
    public Context getContext() {
        return context2 != null ? context2 : super.getContext();
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses must call super here, or viewHelper stays null and no load is triggered.
        viewHelper = new NetworkErrorHelper(view);
        viewCreated = true;
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps a later visible hint from loading while no view exists.
        viewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadIfVisible();
        }
    }

    // Loads only once the view exists and the fragment is shown to the user.
    private void loadIfVisible() {
        // A true hint before the view exists is skipped here, and onViewCreated then performs the
        // load.
        if (viewCreated && getUserVisibleHint()) {
            onLazyLoad();
        }
    }

    protected void onLazyLoad() {
    }

    /**
     * Null until the first onViewCreated.
     */
    protected NetworkErrorHelper getViewHelper() {
        return viewHelper;
    }
}
