/*
 * Decides whether a scheduled update is due. checkUpdateTime parses a period code and a time
 * value, and getUpdateTime maps the code to a DateUtil helper that yields a target time in
 * milliseconds. compareUpdateTime then checks the current clock against that target.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import com.book.utils.Logger;

import java.util.Calendar;
import java.util.Date;

public class UpdateUtil {

	private static final boolean LOG = true;
	private static final String TAG = "UpdateUtil";

	public static boolean checkUpdateTime(String sPeriod, String sTime) {
		boolean bRet = false;

		Logger.debug(TAG, "checkUpdateTime Enter|sPeriod=" + sPeriod + ",sTime=" + sTime);

		if ((sPeriod != null) && (0 < sPeriod.length())
				&& (sTime != null) && (0 < sTime.length())) {
			try {
				// 根据参数，获取指定下次指定时间，
				long lUpdateTime = -1;
				int iPeriod = -1;
				long lTime = -1;

				// A non-numeric period or time throws here and is caught below, so the method
				// returns false.
				iPeriod = Integer.parseInt(sPeriod);
				lTime = Long.parseLong(sTime);
				// 根据时间，获取下次准确时间，毫秒时间。
				lUpdateTime = getUpdateTime(iPeriod, lTime);
				// Period codes other than 0 to 3 leave -1, which this check treats as not due.
				if (-1 < lUpdateTime) {
					// 比较实际时间和获取的时间，如果相等或大于，返回true，否则返回false。
					bRet = compareUpdateTime(lUpdateTime);
				}
			} catch (Exception ex) {
				Logger.error(TAG, "checkUpdateTime Error|ex=" + ex);
			}
		}

		Logger.debug(TAG, "getUpdateTime Leave|bRet=" + bRet);

		return bRet;
	}

	private static long getUpdateTime(int iPeriod, long lTime) {
		long lRet = -1;
		
		Logger.debug(TAG, "getUpdateTime Enter|iPeriod=" + iPeriod
				+ ",lTime=" + lTime);

		try {
			switch (iPeriod) {
			case 0: // 当前时间。
				lRet = DateUtil.getCurrentTime();
				break;
			case 1: //每天lTime
				lRet = DateUtil.getTimeOfDay(lTime);
				break;
			case 2: //每周
				lRet = DateUtil.getTimeOfWeek(lTime);
				break;
			case 3: //每月
				lRet = DateUtil.getTimeOfMonth(lTime);
				break;
			}
		} catch (Exception ex) {
			Logger.error(TAG, "getUpdateTime Error|ex=" + ex);
		}

		Logger.debug(TAG, "getUpdateTime Leave|lRet=" + lRet);
		
		return lRet;
	}

	private static boolean compareUpdateTime(long lTime) {
		boolean bRet = false;

		Logger.debug(TAG, "compareUpdateTime Enter|lTime=" + lTime);
		// 获取当前时间。
		Date oDate = Calendar.getInstance().getTime();
		long lCurrentTime = oDate.getTime();
		// The update is due once the current time reaches or passes the target, so equal times
		// count as due.
		if (lCurrentTime >= lTime) {
			bRet = true;
		}

		Logger.debug(TAG, "compareUpdateTime Leave|bRet=" + bRet);

		return bRet;
	}
}
