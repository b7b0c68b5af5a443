/*
 * Handles an AMap location result by stopping the client that produced it, then reports either the
 * resolved city or a failure through two abstract methods that subclasses implement. The client
 * given to the constructor should be the one this listener is registered on, because both outcomes
 * call stopLocation on it.
 */
package com.book.utils;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class LocationCallback implements AMapLocationListener {
	private AMapLocationClient locationClient;
	private String city;
	public LocationCallback(AMapLocationClient client) {
		this.locationClient = client;
	}
	@Override
	public void onLocationChanged(AMapLocation loc) {
		// A null result is ignored: the client is not stopped and neither callback fires.
		if (null != loc) {
			// 解析定位结果
			if (loc.getErrorCode() == 0)
			{
				loc.getLocationType();
				double lat = loc.getLatitude();
				double lon = loc.getLongitude();
				float accuracy = loc.getAccuracy();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date(loc.getTime());
				df.format(date);
				String adr = loc.getAddress();
				String country = loc.getCountry();
				String province = loc.getProvince();
				// The city is stored in the field and then passed to onCityResolved after the
				// client has stopped.
				city = loc.getCity();
				String district = loc.getDistrict();
				String street = loc.getStreet();
				String streetNum = loc.getStreetNum();
				// 获取到定位数据，stopLocation
				locationClient.stopLocation();
				// 通知获取城市成功了
				onCityResolved(city);
			} else {
				// 定位出错，stopLocation
				locationClient.stopLocation();
				// 通知获取城市出错了
				onLocationError();
				// The error is logged after onLocationError returns, so a callback that throws
				// skips the log.
				Log.e("AmapError","location Error, ErrCode:"
						+ loc.getErrorCode() + ", errInfo:"
						+ loc.getErrorInfo());
			}
		}
	}

	/**
	 * 通知调用者位置获取成功
	 * @param city 城市名
	 */
	public abstract void onCityResolved(String city);
	/**通知调用者位置获取失败*/
	public abstract void onLocationError();
}
