/*
 * Abstract base for the VIP screens that keeps two optional listeners and a ready-made back
 * handler. Subclasses report an integer outcome with dispatchResult and a close with notifyClosed.
 * Each call does nothing until the matching setter has stored a listener.
 */
package com.BriraRio.fragment.vip;

import android.app.Fragment;

import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.fragment.account.BaseUserFragment;
import com.BriraRio.fragment.account.FragmentCallbacks;

public abstract class VipBaseFragment extends BaseUserFragment {
    /**
     * 回调接口
     */
    public interface ResultCallback {
        void onResult(final Fragment fragment, final int result);
    }

    private ResultCallback resultCallback;

    /**
     * Back handler that finishes the hosting activity. Subclasses hand it to an activity's
     * back-listener slot instead of writing their own.
     */
    protected UserCentreActivity.BackListener closeHandler = new UserCentreActivity.BackListener() {
        @Override
        public void onBack() {
            getActivity().finish();
        }
    };

    /**
     * 保存结果监听器
     *
     * @param callback 结果监听器
     */
    public void setResultCallback(final ResultCallback callback) {
        // Only one listener is kept, so a later call replaces the earlier one, and passing null
        // turns dispatch off.
        this.resultCallback = callback;
    }

    /**
     * 分发结果
     *
     * @param result 结果标识
     */
    public void dispatchResult(final int result) {
        if (resultCallback != null) {
            resultCallback.onResult(this, result);
        }
    }

    private FragmentCallbacks.CloseListener closeCallback;

    /**
     * 保存关闭监听器
     *
     * @param closeListener 关闭监听器
     */
    public void setCloseCallback(final FragmentCallbacks.CloseListener closeListener) {
        this.closeCallback = closeListener;
    }

    /**
     * 通知关闭
     */
    protected void notifyClosed() {
        if (closeCallback != null) {
            closeCallback.onClose();
        }
    }
}
