package com.BriraRio.xuetang.constants;

import android.os.Bundle;

/**
 * Callback that receives a Bundle of arguments from another component.
 */
public interface BundleCallback {
    void onDataReceived(Bundle args);
}
