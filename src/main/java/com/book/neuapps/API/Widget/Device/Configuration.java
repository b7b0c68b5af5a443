/*
 * Supplies widget-engine settings (access control, data connection type, gallery and server
 * addresses, preload directory, engine version) through a lazily created singleton whose getters
 * return the values held in its private fields.
 */
package com.book.neuapps.API.Widget.Device;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
	private static final String TAG = "WidgetConfiguration";
	/**
	 * XPath-style keys under /WidgetEngine naming the engine settings, filled once when the class
	 * loads.
	 */
	private static final List<String> mXpath = new ArrayList<String>();
	static{
		mXpath.add("/WidgetEngine/EnableLog");
		mXpath.add("/WidgetEngine/EnableAccessControl");
		mXpath.add("/WidgetEngine/NRServer");
		mXpath.add("/WidgetEngine/WidgetManager/PreloadWidgetDir");
		mXpath.add("/WidgetEngine/WidgetManager/GalleryServer");
		mXpath.add("/WidgetEngine/WidgetManager/HttpConnectionType");
		mXpath.add("/WidgetEngine/WidgetEngineVersion");
		mXpath.add("/WidgetEngine/Version");
		mXpath.add("/WidgetEngine/WidgetManager/GalleryEnable");
		mXpath.add("/WidgetEngine/WidgetManager/WidgetFormat/JilEnableCertificate");
		mXpath.add("/WidgetEngine/WidgetManager/WidgetFormat/JilRejectUnsignedWidget");
	}
	private static Configuration _instance = null;

	private Configuration init() {
		return null;
	}

	/**
	 * Creation happens inside a lock on Configuration.class, so concurrent first calls build
	 * exactly one instance. init's return value is discarded.
	 */
	public static Configuration getConfigurationSigleTon() {
		synchronized (Configuration.class) {
			if (null == _instance) {
				_instance = new Configuration();
				_instance.init();
			}
		}
		return _instance;
	}

	/**
	 * Initial values returned by the getters. No method shown in this class assigns these fields
	 * after construction.
	 */
	private boolean mAccessControlEnable = true;
	private String mDataConnection = "cmnet";
	private boolean mGalleryEnable = true;
	private String mGalleryServer = "http://www.gallery.example";
	private String mNRServer = "http://203.0.113.78:8082/csg/1.0";
	private String mPreloadWidgetDir = "/system/webwidgets";
	/**
	 * Empty string by default, not null.
	 */
	private String mWidgetEngineVersion="";


	public String getDataConnectionType() {
		return mDataConnection;
	}

	public String getGalleryServer() {
		return mGalleryServer;
	}


	public String getNRServer() {
		return mNRServer;
	}

	public String getPreloadWidgetDir() {
		return mPreloadWidgetDir;

	}

	public String getWidgetEngineVersion() {
		return mWidgetEngineVersion;

	}

	public boolean isAccessControlEnable() {
		return mAccessControlEnable;
	}

	public boolean isGalleryEnable() {
		return mGalleryEnable;

	}

}
