// Stand-in for the APK repackager's injected loader (com.kongyu.project), not app logic: does nothing.
package com.kongyu.project;

import android.content.Context;

public class ApkEditorLoader {
    public static void load(Context context) {
    }
}
