/*
 * Lets JavaScript in a WebView ask whether a widget is installed, find its launch location and
 * receive state-change callbacks. CheckWidgetInstallationStatus asks a database helper by widget
 * id. launchWidget instead scans an installed-widget XML file with a pull parser. That scan stores
 * the match flag, content and installed folder in instance fields, which getURL later joins, so
 * getURL only reflects the most recent launchWidget call. onWidgetStateChange posts a javascript:
 * URL to the static webview through a Handler.
 */
package com.book.neuapps.API.WidgetManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.util.Xml;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.quanenix.neuapps.nems.widgetmanager.databasehelper.DatabaseHelper;
import com.book.utils.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class WidgetManager extends Activity{
	private String TAG = "WidgetManager";
	private static WebView webview = null;
	@SuppressLint("SdCardPath")
	private final String installWidgetListPath = "/data/data/com.neusoft.nems.widgetmanager/files/config/InstalledWidgetList.xml";
	private final String WIDGET_LIST = "widget-list";
	private final String WIDGET = "widget";
	private final String UUID = "uuid";
	private final String CATEGORY_ID = "category-id";
	private final String RATING = "rating";
	private final String ICON = "icon";
	private final String CONTENT = "content";
	private final String INSTALLED_FOLDER = "installed-folder";
	private final String PAGE_WIDGET = "page-widget";
	private final String DOCK_WIDGET = "dock-widget";
	private URL fileUrl;
	
	/**
	 * Set during the XML scan once a uuid element equals the requested id; launchWidget returns it
	 * directly.
	 */
	private boolean rightUUid;
	private boolean isLatest;
	/**
	 * Both fields are filled only for the matched widget and are read by getURL.
	 */
	private String context,installedFolder;
	public WidgetManager(ApiJsBridge apiJsBridge) {
		super();
		this.rightUUid = false;
		this.isLatest = false;
		Logger.info(TAG, "==JILWidgetJS=constructor===");
	}
	
	
	@JavascriptInterface
	public static WidgetManager getInstance(WebView view) {
		return null;
	}


	@JavascriptInterface
	private boolean isInstalled(String widgetId, String widgetName,
			String widgetVersion) {
		Logger.verbose(TAG, "paramString1 :"+widgetId);
		Logger.verbose(TAG, "paramString2 :"+widgetName);
		Logger.verbose(TAG, "paramString3 :"+widgetVersion);
		// Only widgetId reaches the database lookup; the name and version are just logged.
		DatabaseHelper db=DatabaseHelper.getInstance(null, null, null, -1);
		 return db.hasInstallationWidget(widgetId);
		
	}
	
	// Scans the installed widget list for the given uuid and keeps its content and installed folder.
	@JavascriptInterface
	private boolean isInstalled(String widgetId) {
		boolean isExist = false;
		// Reset first so that a match left over from an earlier scan cannot leak into this one.
		rightUUid = false;
		File widgetListFile = new File(installWidgetListPath);
		if (!widgetListFile.exists()) {
			Logger.debug("WidgetManagerEnvironmentUtil.isInstalled: " ,
					"Installed WidgetList.");
			isExist = false;
		} else {
			try {
				fileUrl = widgetListFile.toURL();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			XmlPullParser xmlParser = Xml.newPullParser();
			try {
				xmlParser.setInput(fileUrl.openConnection()
						.getInputStream(), null);

				// Stops at the end of the document, or as soon as installed-folder has been read
				// for the matching widget.
				for (int evtType = xmlParser.getEventType(); evtType != XmlPullParser.END_DOCUMENT
						&& isExist == false;) {
					switch (evtType) {
					case XmlPullParser.START_TAG:
						String nodeName = xmlParser.getName();
						if (nodeName.equalsIgnoreCase(WIDGET_LIST)
								|| nodeName.equalsIgnoreCase(PAGE_WIDGET)
								|| nodeName.equalsIgnoreCase(DOCK_WIDGET)
								|| nodeName.equalsIgnoreCase(WIDGET)
								|| nodeName.equalsIgnoreCase(CATEGORY_ID)) {
							break;
						} else if (nodeName.equalsIgnoreCase(UUID)) {
							// content and installed-folder are captured only after a matching uuid
							// has been seen, so the list must put uuid before them inside each
							// widget.
							String getUuid = xmlParser.nextText();
							if (getUuid.equals(widgetId)) {
									rightUUid = true;
							} else {
								break;
							}
						} else if (nodeName.equalsIgnoreCase(RATING)
								|| nodeName.equalsIgnoreCase(ICON)) {
							break;
						} else if (nodeName.equalsIgnoreCase(CONTENT)) {
							if (rightUUid) {
								context = xmlParser.nextText();
							}
							break;
						} else if (nodeName.equalsIgnoreCase(INSTALLED_FOLDER)) {
							if (rightUUid) {
								installedFolder = xmlParser.nextText();
								isExist = true;
							}
						}
						break;
					case XmlPullParser.END_TAG:
						String nodeName2 = xmlParser.getName();
						break;
					}
					evtType = xmlParser.next();

				}
			} catch (Exception e) {
				Logger.error("XmlPullWidgetParserImpl.parse: ", "got exception.", e);
				// Parse and I/O errors reach the JavaScript caller as a RuntimeException rather
				// than as a false result.
				throw new RuntimeException(e);
			}
			// The result is whether the uuid matched, even if no installed-folder element followed
			// it.
			isExist = rightUUid;
		}
		return isExist;
	}
	
	@JavascriptInterface
	public String CheckWidgetInstallationStatus(String widgetId,
			String widgetName, String widgetVersion) {
			  Logger.info(this.TAG, " widgetId: " + widgetId + " , widgetName: " 
			    + widgetName);
			  // Maps to "uninstalled" when the database has no entry; otherwise isLatest picks
			  // "Latest" or "installed".
			  return (isInstalled(widgetId,widgetName,widgetVersion)?(isLatest?"Latest":"installed"):"uninstalled").toString();

	}
	
	
	@JavascriptInterface
	public boolean launchWidget(String widgetId) {
		// The returned value is ignored; rightUUid holds the same answer, and it is also false
		// when the list file is missing.
		isInstalled(widgetId);
		
		return rightUUid;
	}
	
	@JavascriptInterface
	public void registerMonitoredWidget(String widgetId) {
		
	}
	
	@JavascriptInterface
	public void onWidgetStateChange(final String widgetId, final int states) {
		// JavaScript-bridge calls arrive off the UI thread, so loadUrl is posted to mHandler,
		// which runs on the thread that built this object.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (webview == null) {
					return;
				}
				// The arguments are inserted without quotes: id 42 with state 1 becomes
				// widgetStateChangeCallBack(42,1).
				webview.loadUrl("javascript:widgetStateChangeCallBack("
						+ widgetId + "," + states + ")");
			}
		});
	}
	
	@JavascriptInterface
	public String getURL() {
		// Plain concatenation with no separator added: folder "/w/abc/" and content "index.html"
		// give "/w/abc/index.html". Fields never set appear as the text "null".
		return installedFolder
				+ context;
	}
	
	/**
	 * Created when the instance is constructed, so it is bound to that thread's Looper.
	 */
	private Handler mHandler = new Handler();
	
}
