/*
 * Callback delivering a result Intent along with its request code.
 */
package com.BriraRio.xuetang.constants;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult2(Intent intent, int requestCode);
}
