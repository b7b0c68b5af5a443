/*
 * Builds the URLs for engine and widget usage statistics, and reads the device IMEI that those
 * URLs carry.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class EngineAndWidgetUseCount {

	
	
	//统计引擎使用次数的url
	public static String engineUseCount(String dpi,String imei,String strVerCode){
		String url = null;
		try
		{
    		// Without a non-empty IMEI, no URL is built and null is returned. The other values are
    		// appended as given, so a null version appears as the text "null".
    		if( null != imei && !"".equalsIgnoreCase(imei))
    		{
    			url ="http://203.0.113.1:8888/widgetIntf/InterfaceForDisplay.do?CMD=RUN_STATISTICSENGINE"
    					+"?imei="+imei+"&UA=NEMS Android&version="+strVerCode+"&DPI="+dpi;
				return url;
    		} 
		}
		catch(Exception ex)
		{
			return url;
		}
		return url;
	}
	
	//widget 使用
	public static String widgetUseCount(String id,String imei){
		String url = null;
		try
		{
    		// Like the engine URL, this yields null when the IMEI is null or empty.
    		if( null != imei && !"".equalsIgnoreCase(imei))
    		{
    			url ="http://203.0.113.1:8888/widgetIntf/InterfaceForDisplay.do?CMD=RUN_STATISTICSWIDGET"
    					+"&id="+id+"&imei="+imei;
				return url;
    		} 
		}
		catch(Exception ex)
		{
			return url;
		}
		return url;
	}
	
	public static String getIMEI(Context pContext){
		TelephonyManager tm = (TelephonyManager)pContext.getSystemService(Context.TELEPHONY_SERVICE);
		String Imei = null;
		try
		{
			// Returns null when getDeviceId throws, for example a SecurityException when the phone
			// state permission is not granted.
			Imei = tm.getDeviceId();
		}
		catch(Exception ex)
		{
		}
		return Imei;
	}
	
}
