/*
 * Receives an asynchronous operation's outcome; the result may be null.
 */
package com.BriraRio.dao;

import android.support.annotation.Nullable;

/**
 * 异步操作结果回调
 */
public interface ResultCallback<T> {
    void onResult(@Nullable T result);
}
