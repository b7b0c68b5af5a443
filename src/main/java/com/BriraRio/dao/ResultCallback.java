package com.BriraRio.dao;

import android.support.annotation.ae;

/**
 * 异步操作结果回调
 */
public interface ResultCallback<T> {
    void onResult(@ae T result);
}
