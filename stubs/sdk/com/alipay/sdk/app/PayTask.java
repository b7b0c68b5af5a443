// Stand-in for Alipay's PayTask (com.alipay.sdk.app, a closed payment SDK). No Alipay client is installed here:
// every payment comes back unpaid, resultStatus 4000 with a memo, as the SDK answers when it cannot pay.
// It never answers paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Called off the main thread, as the SDK requires; answers the payment's result. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "4000");
        result.put("memo", "未安装支付宝");
        result.put("result", "");
        return result;
    }
}
