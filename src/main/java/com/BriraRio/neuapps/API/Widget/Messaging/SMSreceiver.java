/*
 * Receives incoming SMS broadcasts, rebuilds the message from its PDUs and passes sender and text
 * to a web view through the JS bridge. onReceive stores sender and body in static fields, then
 * posts a runnable to a static Handler. That runnable waits half a second and calls
 * Messaging_onMessageArrived with both values escaped for single-quoted JavaScript literals.
 */
package com.BriraRio.neuapps.API.Widget.Messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.utils.Logger;

import java.util.Date;

public class SMSreceiver extends BroadcastReceiver {

	/**
	 * Shared by every receiver instance. It posts to the looper of the thread that first loaded
	 * this class.
	 */
	private static Handler mHandler = new Handler();
	private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Static, so the posted runnable reads whatever the latest broadcast wrote at the moment it
	 * runs, not the values present when it was posted.
	 */
	private static String smsBody;
	private static String smsfrom;
	private ApiJsBridge m_oApiJsBridge = null;

	public SMSreceiver(ApiJsBridge p_oApiJsBridge) {
		m_oApiJsBridge = p_oApiJsBridge;
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the escapes added for quotes and line breaks are not
		// doubled again. For example, it's becomes it\'s, and a newline becomes the two characters
		// \n.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals(mACTION)) {

			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				try {
					Logger.log("SMSreceiver", "got newMessage");
					Object[] pdus = (Object[]) bundle.get("pdus");
					// A long SMS arrives as one PDU per segment, so every segment is parsed and
					// the body is rebuilt in PDU order.
					SmsMessage[] msgs = new SmsMessage[pdus.length];
					for (int i = 0; i < msgs.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					// Sender and timestamp come from the first segment only.
					smsfrom = msgs[0].getDisplayOriginatingAddress();
					StringBuilder body = new StringBuilder();
					for (SmsMessage m : msgs) {
						body.append(m.getDisplayMessageBody());
					}
					smsBody = body.toString();
					java.util.Date date = new Date(
							msgs[0].getTimestampMillis());
					Logger.log("SMSreceiver",
							"currentMessage.getTimestampMillis = " + date);

					mHandler.post(new Runnable() {

						@Override
						public void run() {

							try {
								// Blocks the handler's thread for 500 ms before the JavaScript
								// call is made.
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (m_oApiJsBridge != null) {
								m_oApiJsBridge
										.sendMsgToWebView("javascript:Messaging_onMessageArrived("
												+ "'"
												+ escapeJs(smsfrom)
												+ "'"
												+ ","
												+ "'"
												+ escapeJs(smsBody)
												+ "')");
							}
						}
					});
				} catch (Exception e) {
					// A missing pdus extra or an unparsable PDU ends here with only a log line,
					// and the web view gets no callback.
					Logger.log("SMSreceiver", "" + e.toString());
				}
			}
		}
	}
}
