/*
 * Turns the result of a sent SMS into a JavaScript callback in the web view. onReceive reads the
 * broadcast's result code and picks either a success call or a failure call with a message. The
 * call is posted through a Handler, so the bridge runs on the handler's thread after onReceive
 * returns. Nothing is sent while the bridge is null.
 */
package com.BriraRio.neuapps.API.Widget.Messaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.utils.Logger;

public class mServiceReceiver extends BroadcastReceiver {
	/**
	 * Bound to the looper of the thread that constructs this receiver, which is where each posted
	 * runnable runs.
	 */
	private Handler mHandler = new Handler();
	private com.app.neuapps.API.JSBridge.ApiJsBridge m_oApiJsBridge = null;


	public mServiceReceiver(com.app.neuapps.API.JSBridge.ApiJsBridge p_oApiJsBridge) {
		m_oApiJsBridge = p_oApiJsBridge;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("sendFailure","Caught the information!");
		Logger.log("sendFailure","Caught the information!");
		Logger.log("sendFailure","Caught the information!");
		Logger.log("sendFailure","Caught the information!");
		Logger.log("sendFailure","Caught the information!");
		Logger.log("sendFailure","getResultCode() = "+getResultCode());
		try {
			/* 获取已发短信的状态码 ， 如果成功发送短信 ， 会返回int value  -1*/
			switch (getResultCode()) {
				case Activity.RESULT_OK:
					mHandler.post(new Runnable() {
						@Override
						public void run() {	
							if(m_oApiJsBridge!=null)
							{
								m_oApiJsBridge.sendMsgToWebView("javascript:Messaging_onMessageSendSuccess()");
							}
						}
					});
					break;
				// No service and generic failure both report 'No networking', so the JavaScript
				// side cannot tell them apart.
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					mHandler.post(new Runnable() {
						@Override
						public void run() {							
							if(m_oApiJsBridge!=null)
							{
								m_oApiJsBridge.sendMsgToWebView("javascript:Messaging_onMessageSendingFailure('No networking')");
							}
						}
					});
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(m_oApiJsBridge!=null)
							{
								m_oApiJsBridge.sendMsgToWebView("javascript:Messaging_onMessageSendingFailure('No networking')");
							}
						}
					});		
					break;
				// Radio off reports its own message, distinct from the no-network cases.
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(m_oApiJsBridge!=null)
							{
								m_oApiJsBridge.sendMsgToWebView("javascript:Messaging_onMessageSendingFailure('Unable to establish network connection')");
							}
						}
					});		
					break;
				// Any code not listed above, including other SmsManager errors, reports 'Unknown
				// error'.
				default:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(m_oApiJsBridge!=null)
							{
								m_oApiJsBridge.sendMsgToWebView("javascript:Messaging_onMessageSendingFailure('Unknown error')");
							}
						}
					});
					break;
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

}
