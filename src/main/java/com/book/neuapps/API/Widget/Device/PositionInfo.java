/*
 * Reads the last known GPS fix and exposes it to page scripts through JavascriptInterface getters.
 * The constructor scales degrees and metres by one million into static fields, so every instance
 * reports the values from the latest construction that found a fix. With no fix, earlier values
 * (or zeros) remain.
 */
package com.book.neuapps.API.Widget.Device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.JavascriptInterface;

public class PositionInfo {
	public PositionInfo(Context context){
		_context = context;
		
		LocationManager locManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider's cached fix is used. It is null when none has been recorded, and
		// then no field is written.
		Location location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		if(null != location) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			double altitude = location.getAltitude();
			float accuracy = location.getAccuracy();
			long timeStamp = location.getTime();
			// Multiplying by 1E6 and casting truncates toward zero, so 12.5 degrees gives
			// 12500000. A product above Integer.MAX_VALUE clamps to it, which makes altitudes past
			// about 2147 m read 2147483647.
			int latitudeE6 = (int)(location.getLatitude()*1E6);
			int longitudeE6 = (int)(location.getLongitude()*1E6);
			int altitudeE6 = (int)(location.getAltitude() * 1E6);
			this.latitude = latitudeE6;
			this.longitude = longitudeE6;
			this.altitude = altitudeE6;
			this.accuracy = accuracy;
			this.altitudeAccuracy = 0;
			this.cellID = 0;
			this.timeStamp = timeStamp;
		}
	}
	private static PositionInfo instance;
	
	@JavascriptInterface
	public static PositionInfo generateInstance(Context context) {
		// Each call re-reads the fix and overwrites the shared static values.
		instance = new PositionInfo(context);
		return instance;
	}
	
	Context _context;
	
	// gps information
	static int latitude;
	static int longitude;
	static int altitude;
	static float accuracy;
	static int altitudeAccuracy;
	static int cellID;
	static long timeStamp;
	
	
	//属性的get方法
	@JavascriptInterface
	public int getLatitude(){
		return latitude;
	}
	
	@JavascriptInterface
	public int getLongitude(){
		return longitude;
	}
	
	@JavascriptInterface
	public int getAltitude(){
		return altitude;
	}
	
	@JavascriptInterface
	public float getAccuracy(){
		return accuracy;
	}
	
	@JavascriptInterface
	public int getAltitudeAccuracy(){
		return altitudeAccuracy;
	}
	
	@JavascriptInterface
	public int getCellID(){
		return cellID;
	}
	
	@JavascriptInterface
	public long getTimeStamp(){
		return timeStamp;
	}
}
