package com.app.neuapps.API.Widget.PIM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.neuapps.API.JSBridge.ApiJsBridge;

/**
 * Calendar event alert: forwards the alerted event id to the widget's PIM.onCalendarEventAlert.
 */
public class AlertReceiver extends BroadcastReceiver {
    private final ApiJsBridge m_oApiJsBridge;

    public AlertReceiver(ApiJsBridge p_oApiJsBridge) {
        m_oApiJsBridge = p_oApiJsBridge;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (m_oApiJsBridge != null && intent.getData() != null) {
            String eventId = intent.getData().getLastPathSegment();
            m_oApiJsBridge.sendMsgToWebView("javascript:PIM_onCalendarEventAlert('" + eventId + "')");
        }
    }
}
