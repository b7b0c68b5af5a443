/*
 * Holds process-wide screen metrics in static fields and converts between dp and pixels with them.
 * initalize records the context and display density once, and initScreen fills the pixel size from
 * an Activity's default display. The conversion and scaled-size methods read those shared fields,
 * so they depend on both having set nonzero values first. Orientation and screen-off timeout are
 * read on demand, falling back to the stored context when the caller passes null.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.book.utils.Logger;

public class ScreenUtil {

	private static final boolean LOG = false;
	private static final String TAG = "ScreenUtil";
	
	/* ----------------------------------------------- */
	// 设备相关变量。
	private static Context m_oContext = null; // 屏幕相关变量。
	public static float m_fDensity = 0; // 屏幕密度。
	public static int m_iScreenHeight = 0; // 屏幕高度。
	public static int m_iScreenWidth = 0; // 屏幕宽度。
	private static int m_iScreenOffTimeout = -1; // 屏幕点灯时间。

	/* ----------------------------------------------- */
	// 函数列表。
	public static boolean initalize(Context context) {
		boolean bRet = false;

		// Only the first call with a non-null context takes effect; later calls return false and
		// keep the stored values.
		if ((m_oContext == null) && (context != null)) {
			// 设备更新参数。
			m_oContext = context;
			m_fDensity = m_oContext.getResources().getDisplayMetrics().density;
			DisplayMetrics oDisplayMetrics = new DisplayMetrics();
			m_iScreenWidth = oDisplayMetrics.widthPixels;
			m_iScreenHeight = oDisplayMetrics.heightPixels;
			m_fDensity = m_oContext.getResources().getDisplayMetrics().density;
			// 更新参数完成。
			bRet = true;
		}

		return bRet;
	}

	public static boolean initScreen(Activity activity) {
		boolean bRet = true;

		if (activity != null) {
			// Runs only while both sizes are still below 1, so the first successful call fixes the
			// size and later calls return false without reading the display again.
			if ((1 > m_iScreenHeight) && (1 > m_iScreenWidth)) {
				WindowManager windowManager = activity.getWindowManager();
				if (windowManager != null) {
					Display display = windowManager.getDefaultDisplay();
					if (display != null) {
						int height = display.getHeight();
						int width = display.getWidth();
						// Stores the longer side as height whatever the current rotation, e.g. a
						// 1280x720 landscape reading becomes height 1280, width 720.
						if (height > width) {
							m_iScreenHeight = height;
							m_iScreenWidth = width;
						} else {
							m_iScreenHeight = width;
							m_iScreenWidth = height;
						}
					} else {
						bRet = false;
					}
				} else {
					bRet = false;
				}
			} else {
				bRet = false;
			}
		} else {
			bRet = false;
		}

		return bRet;
	}

	
	/**
	 * Adds 0.5 before truncation to round to the nearest pixel: with density 1.5, 10 dp gives 15.5
	 * and then 15 px.
	 */
	public static int dip2px(float dpValue) {
		return (int) (dpValue * m_fDensity + 0.5f);
	}

	/**
	 * Divides by the stored density, so initalize must already have set a nonzero density.
	 */
	public static int px2dip(float pxValue) {
		return (int) (pxValue / m_fDensity + 0.5f);
	}
	
	// 根据屏幕密度和分辨率获取缩放比例。
	private static double getScaleRatio() {
		// The default 1.5 covers every density other than 1.0 and 0.75, and also density 1.0 on
		// screens smaller than 480x800.
		double dScaleRatio = 1.5;
		
		// hdpi是mdpi的1.5倍，xhdpi是mdpi的2倍。
		if ((1.01 > m_fDensity) && (0.99 < m_fDensity)) { // m_fDensity == 1.0 。
			if ((480 <= m_iScreenWidth) && (800 <= m_iScreenHeight)) { // 480*800以上的分辨率。
				dScaleRatio = 1.0;
			}
		} else if ((0.751 > m_fDensity) && (0.749 < m_fDensity)) { // m_fDensity == 0.75 。
			dScaleRatio = 0.75;
		}
		
		return dScaleRatio;
	}
	
	public static int getScreenWidth() {
		// Example: ratio 1.5, width 720 px and density 2.0 give 1.5*720/2.0 + 0.5 = 540.5,
		// truncated to 540.
		return (int) (getScaleRatio()*m_iScreenWidth/m_fDensity+0.5);
	}
	
	public static int getScreenHeight() {
		return (int) (getScaleRatio()*m_iScreenHeight/m_fDensity+0.5);
	}

	public static int getOrientation(Context context) {
		// Stays portrait when no context, resources or configuration can be obtained.
		int iRet = Configuration.ORIENTATION_PORTRAIT; // 缺省设置为1(竖屏)。

		if (context == null) {
			context = m_oContext;
		}
		if (context != null) {
			Resources resources = context.getResources();
			if (resources != null) {
				Configuration configuration = resources.getConfiguration();
				if (configuration != null) {
					iRet = configuration.orientation;
				}
			}
		}

		return iRet;
	}

	public static int getLogicHeight(Context context) {
		// Because initScreen stores the longer side as height, this returns the longer side in
		// portrait and the shorter side otherwise.
		return (Configuration.ORIENTATION_PORTRAIT == getOrientation(context)
				? ScreenUtil.m_iScreenHeight : ScreenUtil.m_iScreenWidth);
	}

	public static int getLogicWidth(Context context) {
		return (Configuration.ORIENTATION_PORTRAIT == getOrientation(context)
				? ScreenUtil.m_iScreenWidth : ScreenUtil.m_iScreenHeight);
	}

	public static int getScreenOffTimeout(Context context) {
		// Reset first so that a failed lookup leaves -1 in the cached value read by
		// isSetScreenOffTimeout.
		m_iScreenOffTimeout = -1;

		if (context == null) {
			context = m_oContext;
		}
		if (context != null) {
			try {
				ContentResolver oContentResolver = context.getContentResolver();
				if (oContentResolver != null) {
					// Settings.System.getInt without a default throws when the setting is absent;
					// the catch below turns that into -1.
					m_iScreenOffTimeout = Settings.System. getInt(oContentResolver, Settings.System.SCREEN_OFF_TIMEOUT);
				}
			} catch (Exception ex) {
				Logger.error(TAG, "getScreenOffTimeout Error|ex=" + ex);
			}
		}

		return m_iScreenOffTimeout;
	}
	
	public static boolean isSetScreenOffTimeout() {
		// Reads only the value cached by the last getScreenOffTimeout call; the range 0 to 1800000
		// ms is inclusive at both ends.
		return ((0 <= m_iScreenOffTimeout) && (1800000 >= m_iScreenOffTimeout)); // 1800000表示30分钟。
	}
}
