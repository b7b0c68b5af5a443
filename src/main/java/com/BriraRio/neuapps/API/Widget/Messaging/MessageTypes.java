/*
 * Names the three message kinds as constants and exposes the same strings to JavaScript through
 * WebView bridge getters. Each getter returns its own literal, so a constant and its getter must
 * change together.
 */
package com.BriraRio.neuapps.API.Widget.Messaging;

import android.webkit.JavascriptInterface;

public class MessageTypes{
	public static final String SMSMessage="sms";
	public static final String MMSMessage="mms";
	public static final String EmailMessage="eMail";
	
	@JavascriptInterface
	public String getSMSMessage()
	{
		return "sms";
	}
	
	@JavascriptInterface
	public String getMMSMessage()
	{
		return "mms";
	}

	@JavascriptInterface
	public String getEmailMessage()
	{
		return "eMail";
	}
}
