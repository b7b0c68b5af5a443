/*
 * Turns battery broadcasts into JavaScript callbacks on the web page. onReceive decodes
 * ACTION_BATTERY_CHANGED extras into a status text and a level. It calls onChargeStatusChange or
 * onChargeLevelChange only when the value differs from the last one sent, and the first broadcast
 * sends both. ACTION_BATTERY_LOW goes to onLowBattery. Each callback posts to mHandler, so the
 * javascript: URL is built and passed to ApiJsBridge.sendMsgToWebView on the handler's thread.
 */
package com.book.neuapps.API.Widget.Device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.utils.Logger;

public class PowerInfo extends BroadcastReceiver  {
	
	private static PowerInfo powerinfo = null;  
	
	/**
	 * Lazily creates one shared instance. The method is synchronized, so concurrent first calls
	 * cannot build two. The constructor is still public, so separate instances can also exist.
	 */
	public static synchronized PowerInfo getInstance() {
		if (powerinfo == null) {
			powerinfo = new PowerInfo();
		}
		return powerinfo;
	}
	
	public PowerInfo(){
		
	}

	/**
	 * A Handler built without a Looper argument binds to the constructing thread's Looper. The
	 * object must therefore be created on a thread that has one, such as the main thread, and all
	 * JS callbacks run there.
	 */
	private Handler mHandler = new Handler();

	public boolean isCharging = false;
	
	public String percentRemaining;

	private String lastStatusString = "";
	private String lastPercentRemaining = "";
	
	public boolean getIsCharging(){
		return isCharging;
	}
	
	public void setCharging(boolean bCharging){
		this.isCharging = bCharging;
	}
	
	/**
	 * Parses the stored level text, so "57" gives 57.0. Before any battery broadcast the field is
	 * null and 0.0 is returned. The value is the raw EXTRA_LEVEL, not divided by EXTRA_SCALE.
	 */
	public Double getPercentRemaining(){
		Double dblPercentRemaining = 0.00;
		if(percentRemaining!=null){
			dblPercentRemaining = Double.parseDouble(percentRemaining);
		}
		return dblPercentRemaining;
	}
	
	public void setPercentRemaining(String strPercentRemaining){
		this.percentRemaining = strPercentRemaining;
	}
	
	/**
	 * Posting runs the bridge call later on the handler thread instead of inside onReceive. The
	 * level is passed as a quoted JS string, e.g. powerInfoLevelChangeCallBack('57').
	 */
	public void onChargeLevelChange(final String level){
		
		mHandler.post(new Runnable() {
			public void run() {
				
				Logger.info("powerInfo", "onChargeLevelChange");
				
				final String url = "javascript:powerInfoLevelChangeCallBack('"+level+"')";
				ApiJsBridge.sendMsgToWebView(null, url);
			}
		});
	}
	
	public void onChargeStatusChange(final String status){
		
		mHandler.post(new Runnable() {
			public void run() {
				
				Logger.info("powerInfo", "onChargeStatusChange");
				
				final String url = "javascript:powerInfoStatusChangeCallBack('"+status+"')";
				ApiJsBridge.sendMsgToWebView(null, url);
			}
		});
	}
	
	/**
	 * The level is sent as a quoted string, so 15 becomes powerInfoLowBatteryCallBack('15').
	 */
	public void onLowBattery(final int percentRemaining){
		
		mHandler.post(new Runnable() {
			public void run() {
				
				Logger.info("powerInfo", "onLowBattery");
				
				final String url = "javascript:powerInfoLowBatteryCallBack('"+percentRemaining+"')";
				ApiJsBridge.sendMsgToWebView(null, url);
			}
		});
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			// Missing extras fall back to 0 or false. A status of 0 matches none of the cases
			// below, so statusString stays empty.
			int		status		= intent.getIntExtra( BatteryManager.EXTRA_STATUS,		0);
			int		health		= intent.getIntExtra( BatteryManager.EXTRA_HEALTH,		0);
			boolean	present		= intent.getBooleanExtra( BatteryManager.EXTRA_PRESENT,	false);
			int		level		= intent.getIntExtra( BatteryManager.EXTRA_LEVEL,		0);
			int		scale		= intent.getIntExtra( BatteryManager.EXTRA_SCALE,		0);
			int		icon_small	= intent.getIntExtra( BatteryManager.EXTRA_ICON_SMALL,	0);
			int		plugged		= intent.getIntExtra( BatteryManager.EXTRA_PLUGGED,	0);
			int		voltage		= intent.getIntExtra( BatteryManager.EXTRA_VOLTAGE,	0);
			int		temperature	= intent.getIntExtra( BatteryManager.EXTRA_TEMPERATURE,0);
			String	technology	= intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
			
			Logger.debug("powerInfo", "String.valueOf(level): " + String.valueOf(level));
			
			String statusString = "";
			
			// isCharging changes only for the charging, discharging, not-charging and full cases.
			// Unknown or unlisted codes keep the previous value.
			switch (status) {
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				statusString = "unknown";
				break;
			case BatteryManager.BATTERY_STATUS_CHARGING:
				statusString = "charging";
				isCharging = true;
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				statusString = "discharging";
				isCharging = false;
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				statusString = "not charging";
				isCharging = false;
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				statusString = "full";
				isCharging = false;
				break;
			}
			
			String healthString = "";
			switch (health) {
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				healthString = "unknown";
				break;
			case BatteryManager.BATTERY_HEALTH_GOOD:
				healthString = "good";
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				healthString = "overheat";
				break;
			case BatteryManager.BATTERY_HEALTH_DEAD:
				healthString = "dead";
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				healthString = "voltage";
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				healthString = "unspecified failure";
				break;
			}
			
			String pluggedString = "";
			switch (plugged) {
			// Only AC and USB get a label. Any other plug value, including 0 on battery, leaves
			// pluggedString empty.
			case BatteryManager.BATTERY_PLUGGED_AC:
				pluggedString = "plugged ac";
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				pluggedString = "plugged usb";
				break;
			}

			
			//充电状态变化
			if(lastStatusString == ""){
				onChargeStatusChange(statusString);
				lastStatusString = statusString;
			}else if(!lastStatusString.equals(statusString)){
				onChargeStatusChange(statusString);
				lastStatusString = statusString;
			}

			
			//电池电量变化
			percentRemaining =  String.valueOf(level);
			Logger.debug("powerInfo", "lastPercentRemaining " + lastPercentRemaining);
			
			// The first-time rule matches the status check: the initial "" literal makes the first
			// level always go out. After that only a different level triggers the callback, e.g.
			// "57" followed by "56".
			if(lastPercentRemaining == ""){
				lastPercentRemaining = percentRemaining;
				onChargeLevelChange(percentRemaining);
			}else if(!percentRemaining.equals(lastPercentRemaining)){
				onChargeLevelChange(percentRemaining);
				lastPercentRemaining = String.valueOf(percentRemaining);
			}
			
			
			Logger.info( "status",					statusString);
			Logger.info( "health",				healthString);
			Logger.info( "present",				String.valueOf(present));
			Logger.info( "level",					String.valueOf(level));
			Logger.info( "scale",					String.valueOf(scale));
			Logger.info( "icon_small",			String.valueOf(icon_small));
			Logger.info( "plugged",				pluggedString);
			Logger.info( "voltage",				String.valueOf(voltage));
			Logger.info( "temperature",		String.valueOf(temperature));
			Logger.info( "technology",			technology);
		} else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
			
			// The low-battery action reports its level, which defaults to 0 if the extra is
			// absent.
			int		level	= intent.getIntExtra( BatteryManager.EXTRA_LEVEL,		0);
			
			onLowBattery(level);
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			
		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
			
		}
	}
}
