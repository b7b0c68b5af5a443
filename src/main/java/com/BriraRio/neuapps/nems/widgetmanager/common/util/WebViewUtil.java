/*
 * Keeps a context and, after the first clearCache call, a single WebView built from it and reused
 * to clear the WebView cache. uninitalize destroys that WebView and clears both fields.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.content.Context;
import android.webkit.WebView;

public class WebViewUtil {

	private static final boolean LOG = false;
	private static final String TAG = "WebViewUtil";
	
	// 私有定义。
	private static Context m_oContext = null;
	private static WebView m_oWebView = null;
	
	public static boolean initalize(Context context) {
		boolean bRet = false;
		
		if ((m_oContext == null) && (context != null)) {
			m_oContext = context;
			bRet = true;
		}
		
		return bRet;
	}

	public static boolean uninitalize() {
		if (m_oWebView != null) {
			m_oWebView.destroy();
		}
		m_oContext = null;
		m_oWebView = null;
		return true;
	}

	public static boolean clearCache(boolean bIgnoreIsInit) {
		WebView oWebView = m_oWebView;
		Context oContext = m_oContext;
		
		// A WebView is created only when none is held and a context was stored; without a context,
		// nothing is cleared.
		if (((oWebView == null) && (oContext != null))) {
			oWebView = new WebView(oContext);
		}
		if (oWebView != null) {
			// Passing true clears disk-cached files as well as the in-memory cache.
			oWebView.clearCache(true);
		}
		m_oWebView = oWebView;
		
		// Returns false whether or not a cache was cleared.
		return false;
	}
}
