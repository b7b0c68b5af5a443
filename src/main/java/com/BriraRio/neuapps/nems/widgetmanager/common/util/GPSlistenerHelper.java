/*
 * Keeps one process-wide helper that subscribes to GPS location updates and stores the latest fix
 * in the public field mLocation. Callers get the instance with getInstance, call
 * registerGPSlistener to start updates, read mLocation, and call removeGPSlistener to stop.
 * Removing also drops the stored instance, so the next getInstance builds a new helper with the
 * context it is then given.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.book.utils.Logger;

public class GPSlistenerHelper {
	private final static String TAG = "GPSlistenerHelper";

	// unique instance.
	private static GPSlistenerHelper gpsListenerHelper = null;
	
	public LocationManager locationManager = null;
	public LocationListener locationListener = null;
	public Location mLocation = null;
    private Context mContext = null;
	
	private GPSlistenerHelper(Context mContext)
	{
		this.mContext = mContext;
	}

	/**
	 * Creates the instance lazily on the first call; later calls ignore their context and return
	 * the existing helper until removeGPSlistener clears it.
	 */
	public static GPSlistenerHelper getInstance(Context mContext) 
	{
		if (null == gpsListenerHelper) 
		{
			gpsListenerHelper = new GPSlistenerHelper(mContext);
		}		
		
	    return gpsListenerHelper;
	}

	/**
	 * register GPS listener.<br>
	 */
	public void registerGPSlistener() {

		// local attributes
		final boolean LOG = true;

		Logger.e(TAG, "registerGPSlistener Enter|");
		
		try
		{
			locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
			Logger.e("isEnable", "network:"+ locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)+", gps:"+locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	
			// Updates are requested only once per instance, so calling register again while a
			// listener exists does nothing but log.
			if (null == locationListener) {
				Logger.e("Listener", "Create");
				LocationListener listener = new LocationListener() {
	
					public void onLocationChanged(Location location) {
						if (LOG) {
							Logger.e("LocationListener",
									"onLocationChanged Enter|");
						}
	
						if (null != location) {
							// A null location is ignored, so mLocation keeps the last good fix.
							mLocation = location;
						}
					}
	
					public void onProviderDisabled(String provider) {
						if (LOG) {
							Logger.e("LocationListener",
									"onProviderDisabled Enter|");
						}
					}
	
					public void onProviderEnabled(String provider) {
						if (LOG) {
							Logger.e("LocationListener",
									"onProviderEnabled Enter|");
						}
					}
	
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
						if (LOG) {
							Logger.e("LocationListener",
									"onStatusChanged Enter|");
						}
					}
				};
	
				// Asks for GPS fixes at least 10 seconds apart, with a minimum distance of 0, so
				// movement alone does not limit updates.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 10 * 1000, 0,
						listener);
				// Set only after the request succeeds; if it throws, the field stays null and a
				// later register call tries again.
				locationListener = listener;
			}
		}
		catch (Exception e)
		{
			// No process.
		}

		Logger.e(TAG, "registerGPSlistener Leave|");
	}

	/**
	 * remove GPS listener.<br>
	 */
	public void removeGPSlistener() {

		Logger.e(TAG, "removeGPSlistener Enter|");
		
		try
		{
			// Nothing is released unless a listener was registered, so the singleton survives a
			// remove call made before registering.
			if (null != locationManager && null != locationListener)
			{
				Logger.e("remove", "removeGPSlistener Start|");
				locationManager.removeUpdates(locationListener);
				
				gpsListenerHelper = null;
				locationManager = null;
				locationListener = null;
			}
		}
		catch (Exception e)
		{
			// No process.
		}
		
		Logger.e(TAG, "removeGPSlistener Leave|");
	}	
}
