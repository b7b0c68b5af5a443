package com.app.neuapps.API.Widget.PIM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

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
            m_oApiJsBridge.sendMsgToWebView("javascript:PIM_onCalendarEventAlert('" + jsEscape(String.valueOf(eventId)) + "')");
        }
    }

    private static String jsEscape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
