/*
 * Exception-type name constants, mirrored by @JavascriptInterface getters that WebView script can
 * call once an instance is registered. Each getter repeats its literal instead of returning the
 * constant, so both must change together.
 */
package com.app.neuapps.API.Widget.Exception;

import android.webkit.JavascriptInterface;

public class ExceptionTypes {

	public final static String UNKNOWN = "unknown";

	public final static String SECURITY = "security";

	public final static String UNSUPPORTED = "unsupported";

	public final static String INVALID_PARAMETER = "invalid_parameter";
	@JavascriptInterface
	public String getUNKNOWN(){
		return "unknown";
	}
	@JavascriptInterface
	public String getSECURITY(){
		return "security";
	}
	@JavascriptInterface
	public String getUNSUPPORTED(){
		return "unsupported";
	}
	@JavascriptInterface
	public String getINVALID_PARAMETER(){
		return "invalid_parameter";
	}
}
