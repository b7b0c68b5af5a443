// Stand-in for Taobao ACCS push (com.taobao.accs, a closed push service): only the application context that
// the push set-up stores (set by ShareHelper.init).
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {
    public static Context mContext;
}
