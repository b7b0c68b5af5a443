/*
 * Answers WebView JavaScript queries about data networks: whether mobile data is connected, the
 * connection name for a requested service type, and the list of currently connected network types.
 * It reads TelephonyManager, WifiManager, ConnectivityManager and BluetoothAdapter through
 * Dummy.context on each call. getNetworkConnectionType refills the shared arrayList, and
 * onCallRecordsFound1 wraps that same list. The latter therefore returns the result of the most
 * recent getNetworkConnectionType call, or an empty array before any. mDataConnectionName keeps
 * the last name that getNetworkConnectionName resolved.
 */
package com.book.neuapps.API.Widget.Device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;

import com.book.neuapps.API.common.Dummy;
import com.book.neuapps.API.common.JavaArrayJSWrapper;
import com.book.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class DataNetworkInfo {
	
	private String TAG = "DataNetworkInfo";
	private String mDataConnectionName = null;
	public String status = "";
	/**
	 * One shared object, returned by both generateInstance and getDefault.
	 */
	private static DataNetworkInfo instance = null;
	private boolean isDataNetworkConnected = false;
	/**
	 * Null until getNetworkConnectionType first runs; cleared and refilled on each later call.
	 */
	public ArrayList<String> arrayList = null;


	public DataNetworkInfo() {
		super();
		Logger.debug(TAG, "DataNetworkInfo");
	}
	
	@JavascriptInterface
	public static DataNetworkInfo generateInstance() {
		if (instance == null) {
			instance = new DataNetworkInfo();
		}
		return instance;
	}
	
	@JavascriptInterface
	public static DataNetworkInfo getDefault() {
		if (instance == null) {
			instance = new DataNetworkInfo();
		}
		return instance;
	}
	
	@JavascriptInterface
	public void setIsDataNetworkConnected(boolean value) {
		// The stored value lasts only until the next getIsDataNetworkConnected call, which
		// overwrites it from TelephonyManager.
		isDataNetworkConnected = value;
	}
	
	@JavascriptInterface
	public boolean getIsDataNetworkConnected() {
		// Refreshes the flag from the telephony data state. If anything throws, the exception is
		// printed and the previously stored flag is returned.
		try {
			TelephonyManager telephonyManager = (TelephonyManager)Dummy.context.getSystemService(Context.TELEPHONY_SERVICE);
			if (TelephonyManager.DATA_CONNECTED  == telephonyManager.getDataState() ) {
				isDataNetworkConnected = true;
				Logger.debug(TAG, "true");
			} else {
				isDataNetworkConnected = false;
				Logger.debug(TAG, "false");
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return isDataNetworkConnected;
	}
	
	@JavascriptInterface
	public JavaArrayJSWrapper onCallRecordsFound1() {
	     // A null list becomes an empty array, so JavaScript always receives a wrapper.
	     return new JavaArrayJSWrapper(arrayList == null ? new Object[0] : arrayList.toArray());
	}
	
	@JavascriptInterface
	public String getNetworkConnectionName(String serviceType) {
		String connectionName = null;
		// map the service type name to a numeric network kind
		int networkType = 0;
		// Case-insensitive match; for example "WiFi" selects 2. Any unrecognised name leaves 0 and
		// reaches the default branch.
		if (serviceType.equalsIgnoreCase("radio")) {
			networkType = 1;
		} else if (serviceType.equalsIgnoreCase("wifi")) {
			networkType = 2;
		} else if (serviceType.equalsIgnoreCase("irda")) {
			networkType = 3;
		} else if (serviceType.equalsIgnoreCase("bluetooth")) {
			networkType = 4;
		}
		TelephonyManager telephonyManager = (TelephonyManager)Dummy.context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (networkType) {
		case 1:
			// Radio uses the network operator name. The other telephony values are only logged.
			connectionName = telephonyManager.getNetworkOperatorName();
			Logger.verbose("DataNetworkInfo", "getNetworkType " + telephonyManager.getNetworkType());
			Logger.verbose("DataNetworkInfo", "getNetworkOperatorName radio" + connectionName);
			Logger.verbose("DataNetworkInfo", "getNetworkOperator " + telephonyManager.getNetworkOperator());
			Logger.verbose("DataNetworkInfo", "getSimOperatorName " + telephonyManager.getSimOperatorName());
			Logger.verbose("DataNetworkInfo", "getSimOperator " + telephonyManager.getSimOperator());
			mDataConnectionName = connectionName;
			break;
			
		case 2:
			WifiManager wifiManager = (WifiManager)Dummy.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// The SSID is returned in whatever form WifiInfo reports it.
			connectionName = wifiManager.getConnectionInfo().getSSID();
			Logger.verbose("DataNetworkInfo", "getNetworkOperatorName wifi" + connectionName);
			mDataConnectionName = connectionName;
			break;
			
		case 3:
			Logger.verbose("DataNetworkInfo", "getNetworkOperatorName irdaunsupported");
			return "unsupported";
			
		case 4:
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Logger.verbose(TAG, String.valueOf(bluetoothAdapter));
			// Returns null, not a string, when there is no adapter or it is disabled.
			if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
				return null;
			} else {
				Logger.verbose(TAG, bluetoothAdapter.getName());
				connectionName = bluetoothAdapter.getName();
				mDataConnectionName = connectionName;
				// Bonded devices are only iterated for logging; the returned name is the local
				// adapter's own name.
				Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
				Iterator<BluetoothDevice> iterator = devices.iterator();
				if (devices.size() != 0) {
					while (iterator.hasNext()) {
						
						BluetoothDevice device = iterator.next();
						if (0xC == device.getBondState()/* 12 */) { 
							Logger.verbose("DataNetworkInfo", "getNetworkOperatorName BluetoothDevice" + device.getName());
						}
					}
				}
			}
			break;
			
		default: 
			Logger.verbose("DataNetworkInfo", "getNetworkOperatorName irdainvalid type");
			return "invalid type";
		}
		// Reached only from the radio, wifi and bluetooth-enabled cases, each of which has just
		// set mDataConnectionName.
		return mDataConnectionName;
	}

	@JavascriptInterface
	public JavaArrayJSWrapper getNetworkConnectionType() {
		// The list is reused and cleared so results from earlier calls do not accumulate.
		if (arrayList == null) {
			arrayList = new ArrayList<String>();
		} else {
			arrayList.clear();
		}
		ConnectivityManager connectivityManager = (ConnectivityManager)Dummy.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (null != connectivityManager) {
			NetworkInfo[] networkInfojz = connectivityManager.getAllNetworkInfo();
			int length = networkInfojz.length;
			if (length > 0) {
				Logger.verbose("DataNetworkInfo", "youzhi");
				// Adds the type name of each network whose state is CONNECTED; disconnected
				// entries are only logged.
				for (int i = 0; i < length; i++) {
					Logger.verbose("DataNetworkInfo1", networkInfojz[i].getTypeName());
					NetworkInfo.State state = networkInfojz[i].getState();
					Logger.info("DataNetworkInfo2", state.name());
					if (state == NetworkInfo.State.CONNECTED) {
						String typeName = networkInfojz[i].getTypeName();
						arrayList.add(typeName);
					}
				}
			}
		}
		// "bluetooth" is appended only when an adapter exists, is enabled and its getState()
		// equals the value tested below.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			;
		} else {
			if (0xC/*12*/ == bluetoothAdapter.getState()) {
				arrayList.add("bluetooth");
				for (BluetoothDevice localBluetoothDevice : bluetoothAdapter.getBondedDevices()) {
					if (11 == localBluetoothDevice.getBondState()) {
						;
					}
				}
			}
		}
		// toArray copies the list, so wrappers returned earlier do not change when the list is
		// refilled.
		return new JavaArrayJSWrapper(arrayList.toArray());
	}
}
