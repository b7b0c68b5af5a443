package com.BriraRio.xuetang.fragment;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * 含子Fragment的页面, 销毁视图时移除子Fragment.
 */
public abstract class DetachableFragment extends SplitScreenFragment {

    protected abstract Fragment[] getAttachedFragments();

    protected FragmentManager getFragmentManagerCompat() {
        return getChildFragmentManager();
    }

    @Override
    public void onDestroyView() {
        Fragment[] fragments = getAttachedFragments();
        if (fragments != null && getActivity() != null && !getActivity().isFinishing()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    getFragmentManagerCompat().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        }
        super.onDestroyView();
    }
}
