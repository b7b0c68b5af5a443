/*
 * Collects device facts: telephony identifiers, Build fields read by reflection, external-storage
 * sizes as display text, display colour depth and size, Wi-Fi MAC address, and memory and CPU
 * model parsed from files under /proc. generateInstance lazily creates one shared object. Several
 * getters also store their result in an instance field before returning it, so the fields hold the
 * most recent values.
 */
package com.book.neuapps.API.Widget.Device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.book.neuapps.API.common.Dummy;
import com.book.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

public class DeviceInfo {
	private static String TAG = "DeviceInfoJS";
	private static DeviceInfo instance = null;
     
	String simSerialNumber;
	String phoneManufacturer;
	String ownerInfo;
	String IMEI;
	String cpuFrequency;
	/**
	 * Holds the last showSize result. It is returned unchanged when storage is neither mounted nor
	 * removed.
	 */
	String text = "";
	public String text1 = null;
	
	public DeviceInfo(){
		text1 = "abc"; 
		
	}
	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	
	/**
	 * get owner information.
	 */
	public String getOwnerInfo() {
		ownerInfo = null;
		return ownerInfo;
	}

	/**
	 * get CPU frequency.
	 */
	public String getCpuFrequency() {

		return cpuFrequency;
	}

	/**
	 * get IMEI information.
	 */
	public String getIMEI() {
       
		// Queries the telephony service again on every call and caches the answer in IMEI.
		IMEI = ((TelephonyManager) Dummy.context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return IMEI;
	}

	/**
	 * get SIM serial number.
	 */
	public String getSIM1() {
      
		simSerialNumber = ((TelephonyManager) Dummy.context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getSimSerialNumber();
		return simSerialNumber;
	}
   
	/**
	 * get SIM serial number.
	 */
	public String getSIM2(){
		return null;
	}
	/**
	 * get phone software edition.
	 */
	public int getPhoneSoftware() throws SecurityException,
			NoSuchFieldException, IllegalArgumentException,
			IllegalAccessException {
		// SDK_INT is a static field, so the throwaway VERSION instance passed to Field.get is
		// ignored. Reflection exceptions propagate to the caller.
		Class<android.os.Build.VERSION> VERSION = android.os.Build.VERSION.class;
		Field field = VERSION.getField("SDK_INT");
		android.os.Build.VERSION buildVersion = new android.os.Build.VERSION();
		return ((Integer) field.get(buildVersion)).intValue();
	}
	/**
	 * get phone manufacturer.
	 */
	public String getPhoneManufacturer()
			throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Class<android.os.Build> OBJECT = android.os.Build.class;
		// Same reflective pattern for the static MANUFACTURER field; the Build instance is ignored
		// by Field.get.
		Field buildVersion = OBJECT.getField("MANUFACTURER");
		android.os.Build build = new android.os.Build();
		phoneManufacturer = (String) buildVersion.get(build);
		return phoneManufacturer;
	}
	/**
	 * @return Instance.
	 */
	public static DeviceInfo generateInstance() {
		if (null == instance) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	/**
	 * get SDcard information.
	 */
	public String showSize() {
		// When mounted, text becomes two lines: the total size, then the available size. Each is a
		// number followed by its unit from fileSize.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long availBlocks = stat.getAvailableBlocks();
			// Byte counts are block size times block count, for example 4096 × 786432 =
			// 3,221,225,472.
			String[] totalSize = fileSize(blockSize * totalBlocks);
			String[] availSize = fileSize(blockSize * availBlocks);
			text = "总共" + totalSize[0] + totalSize[1] + "\n";
			text += availSize[0] + availSize[1];
		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_REMOVED)) {
			text = "SD CARD已删除";
			return text;
		}
		return text;
	}

	/**
	 * Divides by 1024 at most twice with truncation. 3,221,225,472 becomes 3,145,728 KB and then
	 * ["3,072", "MB"], while 1536 gives ["1", "KB"]. Sizes under 1024 keep an empty unit string.
	 */
	private String[] fileSize(long size) {
		String string = "";
		if (size >= 1024) {
			string = "KB";
			size /= 1024;
			if (size >= 1024) {
				string = "MB";
				size /= 1024;
			}

		}
		DecimalFormat format = new DecimalFormat();
		format.setGroupingSize(3);
		String[] resultBuffer = { format.format(size), string };
		return resultBuffer;
	}
	public int getPhoneColorDepthDefault() {
		Logger.debug(TAG, "getPhoneColorDepthDefault");
    	WindowManager wm = (WindowManager) Dummy.context.getSystemService(Context.WINDOW_SERVICE);
    	PixelFormat info = new PixelFormat();
    	// getPixelFormatInfo fills info for the display's pixel format, and its bitsPerPixel is
    	// returned.
    	PixelFormat.getPixelFormatInfo(wm.getDefaultDisplay().getPixelFormat(), info);
    	return info.bitsPerPixel;
	}
	public String getNicID() {
		String macAddress = null;
		WifiManager wifiManageInfo = (WifiManager) Dummy.context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManageInfo.getConnectionInfo();
		// Returns "Empty" when WifiManager gives no connection info; otherwise returns the MAC
		// address as reported.
		if (null == info) {
			macAddress = "Empty";
		} else {
			macAddress = info.getMacAddress();
		}
		return macAddress;
	}
	public String getPhoneFirmware() {
		Logger.debug(TAG, "getPhoneFirmware");
		String result = "Unknown";
		return result;
	}
	@SuppressLint("UseValueOf")
	public double getTotalMemory() {
		Logger.debug(TAG, "getTotalMemory");
		String str1 = "/proc/meminfo";
		String str2 = "";
		String[] arrayOfString;
		long initial_memory = 0;
		try { 
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader);
			str2 = localBufferedReader.readLine();
			while (true) {
				// Skips lines until the one containing "MemTotal:".
				if (str2.contains("MemTotal:")) {
					break;
				}
				str2 = localBufferedReader.readLine();
			}

			// Splitting on single spaces yields empty tokens for the padding. The first token
			// longer than one character from index 2 on is the number, in the kB unit the file
			// lists. Any exception is printed, and 0 is returned.
			arrayOfString = str2.split(" ");
			int length = arrayOfString.length;
			for (int i = 1; i < length; i++) {
				if (arrayOfString[i + 1].length() > 1) {
					Double dValue = new Double(arrayOfString[i + 1]);
					return dValue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return initial_memory;
		
	}
	public String getPhoneModel() {
		Logger.debug(TAG, "getPhoneModel");
		String phoneModel = "Unknown";
		return phoneModel;
		
	}
	public String getPhoneOS() {
		Logger.debug(TAG, "getPhoneOS");
		String phoneOS = "OMS";
		return phoneOS;
	}
	public int getPhonescreenHeightDefault() {
		Logger.debug(TAG, "getPhonescreenHeightDefault from Widget Manager");
		// Height and width both delegate to the ScreenDemension singleton built from
		// Dummy.context.
		return ScreenDemension.getInstance(Dummy.context).getScreenHeight();
	}
	public int getPhonescreenWidthDefault() {
		Logger.debug(TAG, "getPhonescreenWidthDefault from Widget Manager");
		return ScreenDemension.getInstance(Dummy.context).getScreenWidth();
	}
	public String getCpuModel() {
		Logger.debug(TAG, "getCpuModel");
		String cpuModel = "Unkown";
		String str0 = "/proc/cpuinfo";
		String[] arrayOfString = null;
		try {
			FileReader localFileReader = new FileReader(str0);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader);
			cpuModel = localBufferedReader.readLine();
			// Reads lines while they contain "Processor", keeping the text after ": " from the
			// last one. The loop stops at the first line without it. If an exception occurs, the
			// catch path returns whatever cpuModel last held.
			while (true) {
				if (!cpuModel.contains("Processor"))
					break;
				arrayOfString = cpuModel.split(": ");
				cpuModel = localBufferedReader.readLine();
			}
			cpuModel = arrayOfString[1];
			return cpuModel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cpuModel;
	}
}
