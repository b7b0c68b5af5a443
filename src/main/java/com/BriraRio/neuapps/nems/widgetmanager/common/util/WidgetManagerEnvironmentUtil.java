/*
 * Sets up the widget manager's storage, installs the bundled widget list and loads it into the
 * shared SystemEnvironmentHolder, and reads telephony identifiers. The expected order is
 * createEnvironmentDirs, which records the config, installed and tmp paths in the holder; then
 * copyXmlInstalledWidget, which writes the asset into the config path; then
 * acuqireWidgetInfoFromXml, which parses that file and stores the result back in the holder.
 * isInstalled checks for the list under a base directory it is given. isEmulator builds on
 * getDeviceInfo.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;

import com.BriraRio.neuapps.nems.widgetmanager.common.xml.BaseParser;
import com.BriraRio.neuapps.nems.widgetmanager.common.xml.XmlPullWidgetParserImpl;
import com.book.neuapps.nems.widgetmanager.entity.WidgetContainerStruct;
import com.app.neuapps.nems.widgetmanager.system.SystemEnvironmentHolder;
import com.book.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WidgetManagerEnvironmentUtil {

	private static final String TAG = "WidgetManagerEnvironmentUtil";
	private static final boolean LOG = false;

	/**
	 * isEmulator compares the device id against this value, ignoring case.
	 */
	private static final String ANDROID_EMULATOR_ID = "000000000000000";

	/**
	 * The root path is joined by plain concatenation, so it must already end with a separator: a
	 * root of "/sdcard/w/" stores "/sdcard/w/config/", "/sdcard/w/installed/" and
	 * "/sdcard/w/tmp/". It returns false only for a blank root. createDir results are not checked,
	 * so any other root returns true.
	 */
	public static boolean createEnvironmentDirs() {
		Logger.d("WidgetManagerEnvironmentUtil.createEnvironmentDirs: ",
				"ready create system dirs.");
		String strBasePath = SystemEnvironmentHolder.getInstance()
				.getStrRootPath();
		if (StringUtils.isBlank(strBasePath)) {
			Logger.d("WidgetManagerEnvironmentUtil.createEnvironmentDirs: ",
					"base path is null.");
			return false;
		} else {
			String strSystemConfPath = strBasePath + "config";
			FileUtils.createDir(strSystemConfPath);
			strSystemConfPath = FileUtils.appendDirSeparator(strSystemConfPath);
			SystemEnvironmentHolder.getInstance().setStrSystemConfPath(
					strSystemConfPath);
			Logger.d("WidgetManagerEnvironmentUtil.createEnvironmentDirs: ",
					"create conf dir successfully.");

			String strSystemInstalledPath = strBasePath + "installed";
			FileUtils.createDir(strSystemInstalledPath);
			strSystemInstalledPath = FileUtils
					.appendDirSeparator(strSystemInstalledPath);
			SystemEnvironmentHolder.getInstance().setStrSystemInstalledPath(
					strSystemInstalledPath);
			Logger.d("WidgetManagerEnvironmentUtil.createEnvironmentDirs: ",
					"create installed dir successfully.");

			String strSystemTmpPath = strBasePath + "tmp";
			FileUtils.createDir(strSystemTmpPath);
			strSystemTmpPath = FileUtils.appendDirSeparator(strSystemTmpPath);
			SystemEnvironmentHolder.getInstance().setStrSystemTmpPath(
					strSystemTmpPath);
			Logger.d("WidgetManagerEnvironmentUtil.createEnvironmentDirs: ",
					"create tmp dir successfully.");

			return true;
		}
	}

	/**
	 * Takes the base directory, not the config path, and adds "config" itself: "/sdcard/w/"
	 * resolves to "/sdcard/w/config/InstalledWidgetList.xls". Only the file's existence is
	 * checked, not its content.
	 */
	public static boolean isInstalled(String mConfigDir) {
		String widgetInfoList_path = FileUtils.appendDirSeparator(mConfigDir
				+ "config")+ "InstalledWidgetList.xls";
		File mInstalledWidgetListPath = new File(widgetInfoList_path);
		if (mInstalledWidgetListPath.exists()) {
			Logger.d("WidgetManagerEnvironmentUtil.isInstalled: ",
					"Installed WidgetList.");
			return true;
		} else {
			Logger.d("WidgetManagerEnvironmentUtil.isInstalled: ",
					"Havn't Installe.");
			return false;
		}
	}

	/**
	 * Needs the config path that createEnvironmentDirs stores. A blank path returns false before
	 * any asset is opened. Results: true on success, false for a blank path, and a
	 * RuntimeException for an I/O failure.
	 */
	public static boolean copyXmlInstalledWidget(AssetManager mAssetManager) {

		InputStream is = null;

		FileOutputStream os = null;
		try {
			String strSystemConfPath = SystemEnvironmentHolder.getInstance()
					.getStrSystemConfPath();
			if (StringUtils.isBlank(strSystemConfPath)) {
				Logger.d("WidgetManagerEnvironmentUtil.copyXmlInstalledWidget: ",
						"config path is null.");
				return false;
			}

			File fileInstalledWidgetList = new File(strSystemConfPath
					+ "InstalledWidgetList.xls");
			if (fileInstalledWidgetList.exists()) {
				Logger.d("WidgetManagerEnvironmentUtil.copyXmlInstalledWidget: ",
						"InstalledWidgetList.xml is exist.");
				// The result of delete is ignored; the FileOutputStream below truncates any file
				// that remains.
				fileInstalledWidgetList.delete();
			}

			Logger.d("WidgetManagerEnvironmentUtil.copyXmlInstalledWidget: ",
					"InstalledWidgetList.xml will be copied.");
			is = mAssetManager
					.open("config/InstalledWidgetList.xls");

			os = new FileOutputStream(strSystemConfPath + "InstalledWidgetList.xls");

			int count = 0;
			byte[] buffer = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1. Only count bytes are written, so a
			// last partial chunk is copied exactly.
			while ((count = is.read(buffer, 0, 1024)) != -1) {
				os.write(buffer, 0, count);
			}
			is.close();
			os.close();
			Logger.d("WidgetManagerEnvironmentUtil.copyXmlInstalledWidget: ",
					"copy file InstalledWidgetList.xml successfully.");
			return true;
		} catch (IOException e) {
			Logger.e("WidgetManagerEnvironmentUtil.copyXmlInstalledWidget: ",
					"copy file error", e);
			throw new RuntimeException(e);
		} finally {
			// On success the streams were already closed above. An error from closing them again
			// is only logged and does not replace the method's result.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				Logger.e("WidgetManagerEnvironmentUtil.copyXmlInstalledWidget: ",
						"close stream error.", e);
			}
		}
	}

	/**
	 * The path is the holder's config path plus the file name, so createEnvironmentDirs must run
	 * first. If that path is null, the concatenation yields a path starting with "null", and the
	 * method returns false because no such file exists.
	 */
	public static boolean acuqireWidgetInfoFromXml() throws IOException {
		Logger.d("WidgetManagerEnvironmentUtil.acuqireWidgetInfoFromXml: ",
				"start parse InstalledWidgetList.xml.");
		return acuqireWidgetInfoFromXml(SystemEnvironmentHolder.getInstance()
				.getStrSystemConfPath()
				+ "InstalledWidgetList.xls");
	}

	/**
	 * A missing file returns false. A parse failure also returns false and leaves the holder
	 * untouched. On success, the parsed structure replaces the one in the holder. A
	 * MalformedURLException from toURL propagates as the declared IOException.
	 */
	public static boolean acuqireWidgetInfoFromXml(String path)
			throws IOException {
		Logger.d("WidgetManagerEnvironmentUtil.acuqireWidgetInfoFromXml(String path): ",
				"start parse InstalledWidgetList.xml.");
		File mWidgetListXml = new File(path);
		if (!mWidgetListXml.exists()) {
			Logger.e("WidgetManagerEnvironmentUtil.acuqireWidgetInfoFromXml: ",
					"can not find InstalledWidgetList.xml.");
			return false;
		} else {
			BaseParser baseParser = new XmlPullWidgetParserImpl();
			baseParser.setFileUrl(mWidgetListXml.toURL());
			WidgetContainerStruct widgetContainerStruct = null;
			try {
				// The cast sits inside the try, so a parser result of another type also ends in
				// false.
				widgetContainerStruct = (WidgetContainerStruct) baseParser
						.parse();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("widgetdev", "e:" + e.toString());
				return false;
			}

			SystemEnvironmentHolder.getInstance().setWidgetContainerStruct(
					widgetContainerStruct);
			Logger.e("WidgetManagerEnvironmentUtil.acuqireWidgetInfoFromXml(String path): ",
					"parse InstalledWidgetList.xml successfully.");
			return true;
		}
	}

	/**
	 * Uses code 1, the device id. A null id returns false: no context, no telephony service, or an
	 * exception inside getDeviceInfo.
	 */
	public static boolean isEmulator(Context context) {
		String imei = getDeviceInfo(context, 1);
		if (imei != null) {
			return imei.equalsIgnoreCase(ANDROID_EMULATOR_ID);
		} else {
			return false;
		}
	}
	
	/**
	 * Selects a value by code: 1 or 2 gives the device id, 3 the line number, 4 the subscriber id,
	 * 5 the SIM serial, 6 a network label, and 7 or 8 the SIM operator. Other codes, a null
	 * context or service, and any exception (such as a missing permission) return null.
	 */
	public static String getDeviceInfo(Context context, int which) {
		if (null != context) {
			try {
				TelephonyManager telephonymanager = (TelephonyManager) context
						.getSystemService("phone");

				if (null != telephonymanager) {
					switch (which) {
					default:
						break;

					case 1:
					case 2:
						return telephonymanager.getDeviceId();

					case 3:
						return telephonymanager.getLine1Number();

					case 4:
						return telephonymanager.getSubscriberId();

					case 5:
						return telephonymanager.getSimSerialNumber();

					case 6:
						int i = telephonymanager.getNetworkType();

						// Network types 1, 2 and 3 get their own labels; every other type is
						// reported as "UIM-CDMA". Each branch returns, so code 6 never falls into
						// 7.
						switch (i) {
						default:
							return "UIM-CDMA";

						case 1:
							return "SIM-GPRS";

						case 2:
							return "SIM-EDGE";
						case 3:
							return "USIM-WCDMA";
						}

					case 7:
					case 8:
						return telephonymanager.getSimOperator();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
