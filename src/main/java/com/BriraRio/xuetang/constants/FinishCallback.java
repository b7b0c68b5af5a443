package com.BriraRio.xuetang.constants;

/**
 * Callback signalling that an operation has finished.
 */
public interface FinishCallback {
    void onFinish();
}
