/*
 * Base callback that ties a request to the screen. checkNetwork refuses the request when offline
 * and otherwise shows the default loading dialog, while onSuccess and onFailure dismiss it and
 * show or hide an optional status view and error toasts. Loading and error toasts are on by
 * default and can be turned off with the chained setters before the request starts. Offline
 * failures use code -999, which onFailure handles separately.
 */
package com.solvolix.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.view.View;

import com.solvolix.R;
import com.BriraRio.data.Model;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

public class RequestCallback<T extends Model> implements ResponseCallback<T> {

    private Context context;
    private boolean showLoading;
    private boolean showErrorToast;
    private View statusView;

    public RequestCallback(Context context) {
        this.context = context;
        showLoading = true;
        showErrorToast = true;
    }

    /**
     * Setters return this so they can be chained on a new callback; set them before checkNetwork
     * runs, since the same flag decides both showing and dismissing the loading dialog.
     */
    public RequestCallback<T> setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public RequestCallback<T> setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
        return this;
    }

    public RequestCallback<T> setStatusView(View statusView) {
        this.statusView = statusView;
        return this;
    }

    @Override
    public boolean checkNetwork() {
        // Without a context nothing can be checked or shown, so the request is allowed and no
        // loading dialog appears.
        if (context == null) {
            return true;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            // Toasts and onFailure must run on the main thread, so from a worker thread the
            // failure is posted to the main looper and arrives after this method has already
            // returned false.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ToastUtils.showToast(context, R.string.network_connection_error);
                onFailure(-999, context.getString(R.string.network_connection_error));
            } else {
                ToastUtils.showToastAsync(context, R.string.network_connection_error);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onFailure(-999, context.getString(R.string.network_connection_error));
                    }
                });
            }
            return false;
        }
        if (showLoading) {
            // The same main-thread rule applies to showing the loading dialog.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                UiHelper.showDefaultLoading(context);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.showDefaultLoading(context);
                    }
                });
            }
        }
        return true;
    }

    @Override
    @CallSuper
    public void onSuccess(T data) {
        if (showLoading) UiHelper.dismissLoading();
        if (statusView != null) statusView.setVisibility(View.GONE);
    }

    @Override
    @CallSuper
    public void onFailure(int code, String msg) {
        if (showLoading) UiHelper.dismissLoading();
        // -999 is the code checkNetwork reports when offline; it shows the generic network toast
        // and reveals the status view, while any other code toasts the server message only when it
        // is non-empty.
        switch (code) {
            // no network connection
            case -999:
                if (showErrorToast) {
                    ToastUtils.showToast(context, R.string.network_error);
                }
                if (statusView != null) {
                    statusView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                if (showErrorToast && !TextUtils.isEmpty(msg)) ToastUtils.showToast(context, msg);
                break;
        }
    }
}
