/*
 * Folder-name constants, with getters marked @JavascriptInterface so that page script can read the
 * same values. The getters return literals rather than the constants, so a changed value must be
 * changed in both places; note that DRAFTS is "draft".
 */
package com.BriraRio.neuapps.API.Widget.Messaging;

import android.webkit.JavascriptInterface;

public class MessageFolderTypes {
	
	public final static String INBOX = "inbox";
	
	public final static String SENTBOX = "sentbox";
	
	public final static String DRAFTS = "draft";
	
	public final static String OUTBOX = "outbox";
	@JavascriptInterface
	public String getINBOX(){
		return "inbox";
	}
	@JavascriptInterface
	public String getSENTBOX(){
		return "sentbox";
	}
	@JavascriptInterface
	public String getDRAFTS(){
		return "draft";
	}
	@JavascriptInterface
	public String getOUTBOX(){
		return "outbox";
	}
}
