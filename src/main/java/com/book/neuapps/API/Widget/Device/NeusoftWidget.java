/*
 * Exposes methods to JavaScript running in a WebView page, and turns native events back into
 * "javascript:" calls on that page. Lifecycle and data events are posted through one shared
 * Handler and sent through the bridge given to the constructor. Static events and messages go
 * through the bridge's static send method, keyed by a widget id. Image files may be written or
 * deleted only inside the installed folder of the bridge's widget. Device queries read Wi-Fi,
 * telephony, the GPS helper and the database through the shared Dummy.context. getGzipData posts
 * an HTTP request on its own thread and answers through success and error callbacks.
 */
package com.book.neuapps.API.Widget.Device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.BriraRio.activity.WebViewActivity;
import com.BriraRio.downloadmanager.FlashScreenService;
import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.neuapps.API.common.Dummy;
import com.book.neuapps.API.common.JavaArrayJSWrapper;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.EngineAndWidgetUseCount;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.GPSlistenerHelper;
import com.quanenix.neuapps.nems.widgetmanager.databasehelper.DatabaseHelper;
import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.book.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NeusoftWidget {
	/**
	 * Log tag used by most methods here; a few calls log under their own literal tags instead.
	 */
	private static String TAG = "JILWidgetJS";
	
	/**
	 * The no-argument Handler binds to the looper of the thread that first initializes this class,
	 * and that thread must have a Looper. Every instance shares it, so callbacks posted from any
	 * instance run one after another on that thread.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * May be null. The posted callbacks check it when the Runnable runs, not when it is posted.
	 */
	private ApiJsBridge m_oApiJsBridge = null;
	
	public Object onFocus = null;
	public Object onRestore = null;
	public Object onMaximize = null;
	
	private DatabaseHelper databaseHelper = null;
	/**
	 * Assigned only by registerGPSlistener and removeGPSlistener. Until one of them has run on
	 * this instance, the GPS getters hit a null here, catch the exception and return an empty
	 * string.
	 */
	private GPSlistenerHelper gpsListenerHelper = null;
	public final static String PRENAME = "sharedpreferences";	
	
	@JavascriptInterface
	public static NeusoftWidget generateInstance(ApiJsBridge oApiJsBridge) {
		return null;
	}
	@JavascriptInterface
	public static NeusoftWidget getDefault() {
		return null;
	}
	
	/**
	 * Keeps the bridge that per-page callbacks and the widget-folder check go through.
	 */
	public NeusoftWidget(ApiJsBridge oApiJsBridge) {
		Logger.debug(TAG, "==JILWidgetJS=constructor===");
		m_oApiJsBridge = oApiJsBridge;
	}

	/**
	 * Static, so there is no bridge instance to use. The callback goes through the bridge's static
	 * send with a null widget id, posted to the shared Handler.
	 */
	@JavascriptInterface
	public static void OnSleep() {
		Logger.info("aaa", "OnSleep");
		mHandler.post(new Runnable() {
			public void run() {
				ApiJsBridge.sendMsgToWebView(null, "javascript:widgetOnSleepCallback()");
			}
		});
	}

	@JavascriptInterface
	public static void OnWakeup() {
		Logger.info("aaa", "OnWakeup");
		mHandler.post(new Runnable() {
			public void run() {
				ApiJsBridge.sendMsgToWebView(null, "javascript:widgetOnWakeupCallback()");
			}
		});
	}

	/**
	 * Posting to the Handler moves the WebView call off the JavaScript-bridge thread that invoked
	 * this method; the same pattern repeats in the event methods below.
	 */
	@JavascriptInterface
	public void onFocus() {
		mHandler.post(new Runnable() {
			public void run() {
				if (m_oApiJsBridge != null) {
					m_oApiJsBridge.sendMsgToWebView("javascript:widgetFocusCallback()");
				}
			}
		});
	}
	

	
	@JavascriptInterface
	public void onRestore() {
		mHandler.post(new Runnable() {
			public void run() {
				if (m_oApiJsBridge != null) {
					m_oApiJsBridge.sendMsgToWebView("javascript:widgetRestoreCallback()");
				}
			}
		});
	}

	@JavascriptInterface
	public void onMaximize() {
		mHandler.post(new Runnable() {
			public void run() {
				if (m_oApiJsBridge != null) {
					m_oApiJsBridge.sendMsgToWebView("javascript:widgetMaximizeCallback()");
				}
			}
		});
	}

	@JavascriptInterface
	public void onPause() {
		Logger.error(TAG, "onPause");
		mHandler.post(new Runnable() {
			public void run() {
				if (m_oApiJsBridge != null) {
					m_oApiJsBridge.sendMsgToWebView("javascript:widgetPauseCallback()");
				}
			}
		});
	}

	@JavascriptInterface
	public void onResume() {
		Logger.error(TAG, "onResume");
		mHandler.post(new Runnable() {
			public void run() {
				if (m_oApiJsBridge != null) {
					m_oApiJsBridge.sendMsgToWebView("javascript:widgetResumeCallback()");
				}
			}
		});
	}

	/**
	 * Both arguments are escaped so they fit inside single-quoted JS strings: data it's becomes
	 * 'it\'s'. A null argument escapes to null, and concatenation then yields the JS string
	 * 'null'.
	 */
	@JavascriptInterface
	public void onDataReceived(final String widgetId, final String data) {
		mHandler.post(new Runnable() {
			public void run() {
				String callback = "javascript:widgetOnDataReceivedCallback('"
					+ escapeJsString(widgetId) + "','" + escapeJsString(data) + "')";
				if (m_oApiJsBridge != null) {
					m_oApiJsBridge.sendMsgToWebView(callback);
				}
			}
		});
	}

	/**
	 * String.valueOf on the Boolean gives true, false or null, inserted unquoted as a JS literal.
	 */
	@JavascriptInterface
	public void onResponseReceived(final String id, final Boolean value) {
		mHandler.post(new Runnable() {
			public void run() {
				String callback = "javascript:widgetonResponseReceivedCallback('"	
					+ escapeJsString(id) + "'," + String.valueOf(value) + ")";
				if (m_oApiJsBridge != null) {
					m_oApiJsBridge.sendMsgToWebView(callback);
				}
			}
		});
	}

	@JavascriptInterface
	public void onSendDataRequestRecieved(final String id) {
		mHandler.post(new Runnable() {
			public void run() {
				String callback = "javascript:widgetonSendDataRequestRecievedCallback('"
					+ escapeJsString(id) + "')";
				if (m_oApiJsBridge != null) {
					m_oApiJsBridge.sendMsgToWebView(callback);
				}
			}
		});
	}

	/**
	 * Passes a null response, which marks a request rather than a reply.
	 */
	@JavascriptInterface
	public void requestSendData(String data) {
		sendData(data, null);
	}

	/**
	 * Unboxing a null Boolean here throws NullPointerException before sendData is reached.
	 */
	@JavascriptInterface
	public void responseSendData(String data, Boolean response) {
		String strResponse = null;
		if (response.booleanValue()) {
			strResponse = "ture";
		} else {
			strResponse = "false";
		}
		sendData(data, strResponse);
	}

	@JavascriptInterface
	public boolean sendData(String data, String response) {
		Logger.debug("sendData", data);
		return false;
	}
	
	@JavascriptInterface
	public boolean isW3CWidget(String widgetUUid) {
		return true;
	}
	
	@JavascriptInterface
	public boolean setSensorData(String accValue, String gyroValue, String uuid) {
		return true;
	}
	
	/**
	 * Base64.decode runs before the try. Malformed Base64 throws IllegalArgumentException out of
	 * this method, and no callback is sent.
	 */
	@JavascriptInterface
	public void saveImage(String url, String imageData) {
		Logger.error(TAG, "saveImage(), filename: " + url);
		byte[] data = Base64.decode(imageData, Base64.DEFAULT);
		ByteArrayInputStream isBM = new ByteArrayInputStream(data);
		boolean result = true;
		try {			
			// The folder check comes before the stream is opened, so no file is created outside
			// the widget folder. A rejection reuses FileNotFoundException to share the failure
			// path that sets result to false.
			if (!isInWidgetFolder(url)) {
				throw new FileNotFoundException(url);
			}
			FileOutputStream out = new FileOutputStream(url);
			// The buffer matches the decoded length. A ByteArrayInputStream holds every byte in
			// memory, so one read call fills the whole buffer.
			byte[] buffer = new byte[data.length];
			isBM.read(buffer, 0, buffer.length);
			out.write(buffer, 0, data.length);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		// result is inserted as a bare true or false literal. Every path that reaches this line
		// reports back, including a rejected path.
		final String callback = "javascript:widgetImageSavedCallback("+ result +
		")";
		
		mHandler.post(new Runnable() {
			public void run() {
				if (m_oApiJsBridge != null) {
					m_oApiJsBridge.sendMsgToWebView(callback);
				}
			}
		});
		
	}
	
	/**
	 * && short-circuits, so delete is attempted only for paths inside the widget folder. Any
	 * exception, such as a null url, returns false.
	 */
	@JavascriptInterface
	public boolean deleteImage(String url) {
		Logger.error(TAG, "deleteImage(), filename: " + url);
		try {
			File f = new File(url);
			return isInWidgetFolder(url) && f.delete();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}

	/**
	 * Nulls are replaced with empty strings so the message always carries three quoted strings.
	 * Exceptions are swallowed, and the leave log still runs.
	 */
	@JavascriptInterface
	public void postMsg(String srcWidgetId, String msgType, String content) {
		try{
			Logger.info(TAG, "onMyMessageSend Enter|");
			Logger.info(TAG, "widgetID: "+srcWidgetId+" msgType: "+msgType
					+" data: "+content);
			if (srcWidgetId == null) srcWidgetId="";
			if (msgType == null) msgType="";
			if (content == null) content="";
			// 1.Send MSG
			onReceiveMsg(srcWidgetId, msgType, content);	        		
		}catch(Exception e)
		{	        
		}
		Logger.info(TAG, "onMyMessageSend Leave|");
	}

	/**
	 * Not posted to the Handler: the static send runs on the calling thread, routed by the source
	 * widget id.
	 */
	@JavascriptInterface
	public void onReceiveMsg(String srcWidgetID, String msgType, String data) {
		Logger.info(TAG, "onReceiveMsg Enter|");
		try
		{        	
			ApiJsBridge.sendMsgToWebView(srcWidgetID, 
					"javascript:onReceiveMsgCallBack('"+escapeJsString(srcWidgetID)
					+"','"+escapeJsString(msgType)+"','"+escapeJsString(data)+"');");
		}
		catch(Exception e)
		{
		}
		Logger.info(TAG, "onReceiveMsg Leave|");
	}

	// a page names only files inside its own widget's folder
	private boolean isInWidgetFolder(String path) {
		WidgetEntity widget = m_oApiJsBridge.getWidgetEntity();
		return widget != null && FlashScreenService.isInsideFolder(new File(widget.getStrInstalledFolder()), new File(path));
	}

	// 转义字符串，使其可安全放入JavaScript单引号字符串中
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	@JavascriptInterface
	private String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) Dummy.context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Returns an empty string when there is no connection info.
		if (info != null) {
			return info.getMacAddress();
		}else {
			return "";
		}
	}
	
	@JavascriptInterface
	public void close() {
		Logger.error("close", "close");
		if (m_oApiJsBridge != null) {
			// The cast assumes the bridge's activity is a WebViewActivity; any other Activity type
			// throws ClassCastException.
			Activity activity = m_oApiJsBridge.getActivity();
			if (activity != null) {
				((WebViewActivity) activity).closeActivity(true);
			}
		}
	}
	
	@JavascriptInterface
	public void openURL(String url){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// Starting an activity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK. The
		// flag lets startActivity work whatever kind of Context Dummy.context holds.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only these five prefixes are opened; any other URL is ignored with no callback. A null
		// url throws NullPointerException.
		if(url.startsWith("http://") || url.startsWith("https://") 
				|| url.startsWith("file://") || url.startsWith("about:") || url.startsWith("content:")){
			Uri uri = Uri.parse(url);
			intent.setDataAndType(uri, "text/html");
			Dummy.context.startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public String nicID() {
		WifiManager wifi = (WifiManager) Dummy.context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Unlike getLocalMacAddress, the no-connection case returns the literal "Empty".
		if (info == null) {
			return "Empty";
		} else {
			return info.getMacAddress();
		}
		
	}
	
	@JavascriptInterface
	public String readSharedBuffer()
	{
		Logger.debug(TAG, "readSharedBuffer Enter|");
		String str = null;
		Logger.debug(TAG, "readSharedBuffer Leave|");

		return str;
	}

	@JavascriptInterface
	public void writeSharedBuffer(String data )
	{
		Logger.error(TAG, "writeSharedBuffer Enter|");
		Logger.debug(TAG, "writeSharedBuffer Leave|");
	}

	@JavascriptInterface
	public String getBranchCode()
	{
		Logger.debug(TAG, "getBranchCode Enter|");
		String str = "";
		Logger.debug(TAG, "getBranchCode Leave|");

		return str;
	}

	@JavascriptInterface
	public void setBranchCode(String strCode)
	{
		Logger.debug(TAG, "setBranchCode Enter|");
		Logger.debug(TAG, "setBranchCode Leave|");
	}

	/**
	 *@Description 收集基站LAC消息
	 *@return     String 基站LAC，获取失败时为空字符串
	 */
	@JavascriptInterface
	public String getLocationLAC()
	{
		Logger.debug(TAG, "getLocationLAC Enter|");
		String str = "";
		try {
			// The cast assumes a GSM cell location. A different CellLocation subtype throws
			// ClassCastException, and a null location throws NullPointerException. Both are caught
			// and give an empty string.
			TelephonyManager tm = (TelephonyManager) Dummy.context.getSystemService(Context.TELEPHONY_SERVICE);
			GsmCellLocation cellLocation = (GsmCellLocation)(tm.getCellLocation());
			str = String.valueOf(cellLocation.getLac());
			// -1 is the value GsmCellLocation reports when the LAC is unknown, so it maps to an
			// empty string. A LAC of 4660 gives "4660".
			if("-1".equals(str)){
				str="";
			}
		} catch (Exception e) {
			str="";
		}
		Logger.debug(TAG, "getLocationLAC Leave|DEBUG:LAC="+str);

		return str;
	}

	/**
	 *@Description 收集基站CID消息
	 *@return     String 基站CID，获取失败时为空字符串
	 */
	@JavascriptInterface
	public String getLocationCID()
	{
		Logger.debug(TAG, "getLocationCID Enter|");
		String str = "";
		try {
			TelephonyManager tm = (TelephonyManager) Dummy.context.getSystemService(Context.TELEPHONY_SERVICE);
			GsmCellLocation cellLocation = (GsmCellLocation)(tm.getCellLocation());
			str = String.valueOf(cellLocation.getCid());
			// Same -1 rule as the LAC: an unknown CID is returned as an empty string.
			if("-1".equals(str)){
				str="";
			}
		} catch (Exception e) {
			str="";
		}
		Logger.debug(TAG, "getLocationCID Leave|DEBUG:CID="+str);
		return str;
	}
	
	/**
	 *@Description 启动GPS监听器
	 */
	@JavascriptInterface
	public void registerGPSlistener()
	{
		Logger.debug(TAG, "registerGPSlistener Enter|");
		try {
			// Takes the shared helper from getInstance and starts listening; any failure is
			// swallowed.
			gpsListenerHelper = GPSlistenerHelper.getInstance(Dummy.context);
			gpsListenerHelper.registerGPSlistener();
		} catch (Exception e) {}
		Logger.debug(TAG, "registerGPSlistener Leave|");
	}
	
	/**
	 *@Description 卸载GPS监听器
	 */
	@JavascriptInterface
	public void removeGPSlistener()
	{
		try {
			// Re-fetches the helper through getInstance, so removal works even if
			// registerGPSlistener never ran on this instance.
			gpsListenerHelper = GPSlistenerHelper.getInstance(Dummy.context);
			gpsListenerHelper.removeGPSlistener();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Static, so every instance shares it. Each GPS getter overwrites it with the helper's latest
	 * location.
	 */
	public static Location mLocation = null;
	/**
	 *@Description 收集GPS数据中的纬度
	 *@return     String 纬度，无数据时为空字符串
	 */
	@JavascriptInterface
	public String getGPSLatitude()
	{
		Logger.debug(TAG, "getGPSLatitude Enter|");
		String str = "";
		try {
			// Reads the helper's most recent fix. A missing fix gives an empty string, and a
			// latitude of 39.9 gives "39.9".
			mLocation = gpsListenerHelper.mLocation; 
			if (mLocation != null) {
				double dData = mLocation.getLatitude();
				str = String.valueOf(dData);
			} else {
				str = "";
			}
			Logger.debug(TAG, "getGPSLatitude Leave|DEBUG:latitude="+str);
		} catch (Exception e) {
			str="";
		}
		return str;
	}
	
	/**
	 *@Description 收集GPS数据中的经度
	 *@return     String 经度，无数据时为空字符串
	 */
	@JavascriptInterface
	public String getGPSLongitude()
	{
		Logger.debug(TAG, "getGPSLongitude Enter|");
		String str = "";
		try {
			// Same path as getGPSLatitude, applied to the longitude.
			mLocation = gpsListenerHelper.mLocation; 
			if (mLocation != null) {				
				str = String.valueOf(mLocation.getLongitude());
			} else {
				str = "";
			}
			Logger.debug(TAG, "getGPSLongitude Leave|DEBUG:longitude="+str);
		} catch (Exception e) {
			str="";
		}
		return str;
	}
	
	@JavascriptInterface
	public String getStoreLoginInfoName()
	{
		Logger.debug(TAG, "getStoreLoginInfoName Enter|");
		String str = null;
		
		Logger.debug(TAG, "getStoreLoginInfoName Leave|");
		return str;
	}
	
	public String getStoreLoginInfoPassWord()
	{
		Logger.debug(TAG, "getStoreLoginInfoPassWord Enter|");
		String str = null;
		
		Logger.debug(TAG, "getStoreLoginInfoPassWord Leave|");
		return str;
	}
	
	@JavascriptInterface
	public void setStoreLoginInfo(String StrUserName,String StrPassWord)
	{
		Logger.debug(TAG, "setStoreLoginInfo Enter|");
		
		Logger.debug(TAG, "setStoreLoginInfo Leave|");
	}
	
	@JavascriptInterface
	public String getWidgetLoginInfoName()
	{
		Logger.debug(TAG, "getWidgetLoginInfoName Enter|");
		String str = "";
		
		Logger.debug(TAG, "getWidgetLoginInfoName Leave|");
		return str;
	}
	
	@JavascriptInterface
	public String getWidgetLoginInfoPassWord()
	{
		Logger.debug(TAG, "getWidgetLoginInfoPassWord Enter|");
		String str = "";
		
		Logger.debug(TAG, "getWidgetLoginInfoPassWord Leave|");
		return str;
	}
	
	@JavascriptInterface
	public String getWidgetLoginInfoCity()
	{
		Logger.debug(TAG, "getWidgetLoginInfoCity Enter|");
		String str = "";
		
		Logger.debug(TAG, "getWidgetLoginInfoCity Leave|");
		return str;
	}
	
	@JavascriptInterface
	public void setWidgetLoginInfo(String strUserName,String StrPassWord,String StrCity)
	{
		Logger.debug(TAG, "setWidgetLoginInfo Enter|");
		
		
		Logger.debug(TAG, "setWidgetLoginInfo Leave|");
	}
	
	@JavascriptInterface
	public void saveWidgetLogInInfo(String strUserName, String strPassWord,
			String city, String uuid) {
	}
	
	/**
	 *@Description 获取平台UA（UserAgent）信息
	 *@return     平台的UA
	 */
	@JavascriptInterface
	public String getUA() {
		Logger.debug(TAG, "getUA Enter|");	
		
		String strUA = "NEMS Android";
		Logger.debug(TAG, "getUA Enter|");
		return strUA;
	}
	
	/**
	 *@Description 获取平台IMEI信息
	 *@return     平台的IMEI，获取失败时为空字符串
	 */
	@JavascriptInterface
	public String getIMEI() {
		String strIMEI = "";
		try {
			// A thrown exception or a null result both end as an empty string.
			strIMEI = EngineAndWidgetUseCount.getIMEI(Dummy.context);
		} catch (Exception e) {
			
		}
		if (strIMEI == null) {
			strIMEI = "";
		}
		return strIMEI;
	}

	/* 
	 * 获取Widget的ID
	 * 
	 */
	@JavascriptInterface
	public JavaArrayJSWrapper getInstalledWidgetUUIDs() {
		// LOG is declared further down, but instance field initializers run before the constructor
		// body whatever their position, so it is already true here.
		if (LOG) Logger.debug(TAG, "getInstalledWidgetUUIDs Enter|");
		JavaArrayJSWrapper javaArrayJSWrapper = null;
		try {
			ArrayList<String> arrayList = new ArrayList<String>();
			
			 databaseHelper = DatabaseHelper.getInstance(null,null,null,-1);
			 // Collects the UUID of each entity the helper returns for "page", keeping their
			 // order.
			 LinkedList<WidgetEntity> widgets = databaseHelper.getWidgetEntitys("page");
			 
			 for (int i = 0; i < widgets.size(); i++) {
				 arrayList.add(((WidgetEntity) widgets.get(i)).getStrUuid());
				 if (LOG) Logger.verbose(TAG, "arrayList.get(i): " + arrayList.get(i));
			}
			// Any exception skips this line, so the caller gets null rather than an empty wrapper.
			javaArrayJSWrapper = new JavaArrayJSWrapper(arrayList.toArray());
		} catch (Exception e) {
		}
		if (LOG) Logger.debug(TAG, "getInstalledWidgetUUIDs Leave|");
		return javaArrayJSWrapper;
	}
	
	@JavascriptInterface
	public void setToken(String strToken)
	{
		Logger.error(TAG, "setToken Enter|");
		
		
		Logger.error(TAG, "setToken Leave|");
	}
	
	@JavascriptInterface
	public String getToken()
	{
		Logger.error(TAG, "getToken Enter|");
		String str = "";
		
		Logger.error(TAG, "getToken Leave|");
		return str;
	}
	
	@JavascriptInterface
	public String getCellNum()
	{
		Logger.error(TAG, "getCellNum Enter|");
		String str = "";
		
		Logger.error(TAG, "getCellNum Leave|");
		return str;
	}
	
	
	@JavascriptInterface
	public int getFullScreenWidth() {
		Logger.error(TAG, "getFullScreenWidth Enter|");
		int screenWidth = 0;
		
		Logger.error(TAG, "getFullScreenWidth Leave|screenWidth = " + screenWidth);
		return screenWidth;
	}

	@JavascriptInterface
	public int getFullScreenHeight() {
		Logger.error(TAG, "getFullScreenHeight Enter|");
		int screenHeight = 0;
		
		Logger.error(TAG, "getFullScreenHeight Leave|screenHeight = " + screenHeight);
		return screenHeight;
	}
	
	@JavascriptInterface
	public void updateOAWorkList() {
		Logger.info(TAG, "updateOAWorkList Enter");
		
		Logger.info(TAG, "updateOAWorkList Leave");
	}
	
	@JavascriptInterface
	public void OALogOff() {
		Logger.error(TAG, "OALogOff Enter");
		
		Logger.error(TAG, "OALogOff Leave");
	}

	@JavascriptInterface
	public JavaArrayJSWrapper getReminderInfoByID(String strId) {
		return null;
	}
	
	@JavascriptInterface
	public void deleteReminderInfoByID(String id) {
		Logger.error("deleteReminderInfoByID", "deleteReminderInfoByID");
	}
	
	@JavascriptInterface
	public void getGzipDataSuccess(String callbackID,String data) {
		Logger.error(TAG, "getGzipDataSuccess Enter");
		Logger.error("data", "data: " + data);
		// Called from the worker thread in getGzipData and sent directly, without the Handler. The
		// data is escaped so it stays inside one quoted JS string.
		String gzipDataSuccessCallback = "getGzipDataSuccessCallBack('"
				+ escapeJsString(data) + "');";
		ApiJsBridge.sendMsgToWebView(callbackID,
				"javascript:" +  gzipDataSuccessCallback);
		Logger.error(TAG, "getGzipDataSuccess Leave");
	}
	
	@JavascriptInterface
	public void getGzipDataError(String callbackID) {
		ApiJsBridge.sendMsgToWebView(callbackID,
				"javascript: getGzipDataErrorCallBack()");
	}
	
	/* 
	 * 向服务器发送请求并解压gzip格式的返回数据，请求头中添加
	 * accept-encoding=gzip,deflate
	 */
	@JavascriptInterface
	public void getGzipData(final String callbackID, final String RequestURL,
			final String soap, final String oHeader) {
		
		Logger.error(TAG, "getGzipData Enter|");
		// The request runs on a new thread so this method returns at once. Results reach the page
		// only through the success and error callbacks keyed by callbackID.
		Thread processGetGzipData = new Thread() {
			public void run() {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = null;
				try {
					HttpParams httpParameters = httpclient.getParams();
					// Connect and read timeouts are both 6000 ms; a timeout surfaces as an
					// exception handled by the error callback below.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							6000);
					HttpConnectionParams.setSoTimeout(httpParameters, 6000);
					
					httppost = new HttpPost(RequestURL);
					httppost.addHeader("accept-encoding","gzip,deflate");
					if (oHeader != null && !"".equals(oHeader)) {
						// Extra headers use the form name,value;name,value. A piece without
						// exactly one comma is skipped: A,1;B;C,2,3 adds only A: 1.
						String[] stringheader = oHeader.split(";");
						if (stringheader != null && stringheader.length > 0) {
							for (int i = 0; i < stringheader.length; i++) {
								String[] header = stringheader[i].split(",");
								if (header != null && 2 == header.length) {
									httppost.addHeader(header[0], header[1]);
								}
							}
						}
					}
					// A body is attached only when soap is non-empty, encoded as UTF-8 with
					// content type text/xml.
					if (soap != null && !"".equalsIgnoreCase(soap)) {
						StringEntity se = new StringEntity(soap, "UTF-8");
						se.setContentType("text/xml");
						httppost.setEntity(se);
					}
				} catch (Exception ex) {
					// A failure while building the request reports an error and nulls httppost, so
					// no request is sent.
					getGzipDataError(callbackID);
					Logger.error(TAG, "processGetXml Debug|HttpPost ex"+ex);
					httppost = null;
				}
				if (httppost != null) {
					boolean HttpSuccessFlce = false;
					HttpResponse httpResponse = null;
					StringBuffer sb = null;
					try {
						httpResponse = httpclient.execute(httppost);
						if (httpResponse != null) {
							if (HttpStatus.SC_OK == httpResponse
									.getStatusLine().getStatusCode()) {
								HttpSuccessFlce = true;
							}
						}
						// A response other than 200 reaches neither callback.
						if (HttpSuccessFlce) {
							InputStream inputStream = httpResponse.getEntity()
									.getContent();
							
							GZIPInputStream gzipisr = null ;
							try {
								// The body is always read as gzip. A body that is not gzip makes
								// this constructor throw an IOException, which the inner catch
								// does not handle, so the outer catch sends the error callback.
								gzipisr = new GZIPInputStream(inputStream);
							} catch (FileNotFoundException e) {
								
							}
							
							BufferedReader bufferedReader = null;
							 bufferedReader = new BufferedReader( new InputStreamReader( gzipisr, "UTF-8" ) );
							
						    String interRow = "";  
						    sb = null;  
						  
						    // readLine drops line terminators, so the joined result has no
						    // newlines. sb stays null for an empty body.
						    while ((interRow = bufferedReader.readLine()) != null) {
						        if (sb == null)
						        {
						            sb = new StringBuffer();
						        }
						        sb.append(interRow);
						    } 
							String result = null; 
							 if (sb == null)
						     {
						           result = null;
						     } else {
						    	 result = sb.toString();
						     }
							// The limit is 204800 bytes in the platform default charset. A null
							// result or a larger one is still reported as success, with the text
							// "out of memory".
							if (result != null && (204800 > result.getBytes().length)) {
								getGzipDataSuccess(callbackID,result);
							} else {
								getGzipDataSuccess(callbackID,"out of memory");
							}
						}
					} catch (Exception ex) {
						getGzipDataError(callbackID);
						Logger.error(TAG, "processGetXml Debug|execute ex"+ex);
					}
				}
				// Runs after success, failure or no request at all, releasing the client's
				// connections.
				if (httpclient != null) {
					// 关闭
					httpclient.getConnectionManager().shutdown();
				}
			}
		};
		// 启动线程
		processGetGzipData.start();
		if (LOG) Logger.error(TAG, "getGzipData Leave|");
	}
	
	/**
	 * Controls only the logging in getInstalledWidgetUUIDs and getGzipData.
	 */
	private boolean LOG = true;
	//读取Widget 对应的Preference数据项
	@JavascriptInterface
	public String preferenceForKey(final String strWidgetID,final String strkeyName)
	{	
		String preference = null;
		Logger.debug(TAG, "preferenceForKey Enter|");
	
		// Without a bridge there is no Activity to open the database with, so null is returned.
		// The helper comes from getInstance with name Widget_DB and version 1.
		if (m_oApiJsBridge != null) {
			databaseHelper = DatabaseHelper.getInstance(m_oApiJsBridge.getActivity(), "Widget_DB", null, 1);
			preference = databaseHelper.getPreferenceForKey(strWidgetID, strkeyName);
			Logger.debug(TAG, "preferenceForKey str|" + preference);
			Logger.debug(TAG, "preferenceForKey Leave|");
		}
		return preference;
	}
	
	//保存Widget 对应的Preference数据项
	@JavascriptInterface
	public void setPreferenceForKey(String strWidgetID,String strkeyName,String valueName)
	{
		Logger.debug(TAG, "setPreferenceForKey Enter|");
	
		// Without a bridge, nothing is stored. Values are saved per widget id and key through the
		// same Widget_DB helper.
		if (m_oApiJsBridge != null) {
			databaseHelper = DatabaseHelper.getInstance(m_oApiJsBridge.getActivity(), "Widget_DB", null, 1);
			databaseHelper.setPreferenceForKey(strWidgetID, strkeyName, valueName);
			Logger.debug(TAG, "setPreferenceForKey Debug|preference: "+strkeyName);
			Logger.debug(TAG, "setPreferenceForKey Leave");
		}
	
	}
	
}
