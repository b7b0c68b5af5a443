/*
 * Decides, when the fragment attaches, whether it may hand navigation to its host activity for
 * split-screen use. Splitting is on unless the "xt_intent_enable_split" argument turns it off.
 * When splitting is on and the screen is large, the activity must implement
 * FragmentTransferCallback, or attaching throws. getCallback then returns that activity to
 * subclasses.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.os.Bundle;
import com.book.utils.AppUtils;

/**
 * 支持分屏的Fragment
 */
public abstract class SplitScreenFragment extends ActionBarFragment {
    public enum LaunchMode {
        Replace,
        BackStack,
        SingleTask
    }

    public interface FragmentTransferCallback {
        void replaceFragment(String name, Bundle extras);

        void replaceFragment(String name, Bundle extras, LaunchMode launchMode);

        void addFragment(String name, Bundle extras);
    }

    private FragmentTransferCallback callback;
    private boolean splitEnabled = true;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            splitEnabled = getArguments().getBoolean("xt_intent_enable_split", true);
        }
        // On small screens, or with splitting turned off, callback stays null, so getCallback
        // returns null there.
        if(splitEnabled) {
            if (AppUtils.isLargeScreen(activity)) {
                if (activity instanceof FragmentTransferCallback) {
                    callback = (FragmentTransferCallback) activity;
                } else {
                    throw new IllegalArgumentException("如果想使用分屏功能，你的Activity必须实现FragmentTransferCallback接口，或者传递XtIntent.ENABLE_SPLIT false，关闭分屏功能");
                }
            }
        }
    }

    public FragmentTransferCallback getCallback() {
        return callback;
    }

}
