package com.BriraRio.xuetang.constants;

/**
 * Callback asking the listener to refresh its data.
 */
public interface RefreshCallback {
    void onRefresh();
}
