/*
 * Gives PayCallback a do-nothing onResult, so subclasses override it only when they need it.
 */
package com.book.utils;

import android.os.Bundle;

import com.BriraRio.purchase.BuyHelper.PayCallback;

/**
 * 下载回调封装类
 *
 */
public abstract class DownloadCallbackAdapter implements PayCallback {

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {

    }
}
