/*
 * Static calendar helpers that move a millisecond timestamp forward by a day, a week or a month,
 * using the default time zone.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	public static int getDayOfMonth(long millis){
		Date date=new Date();
		date.setTime(millis);
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		// Returns how many days the month containing millis has, not the day number itself; a
		// timestamp in a 30-day month gives 30.
		int dayOfMonth=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return dayOfMonth;
	}
	
	
	public static long getTimeOfDay(long millis){
		long toMonth=0;
		Date date=new Date();
		date.setTime(millis);
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.HOUR_OF_DAY, 24);
		date=calendar.getTime();
		toMonth=date.getTime();
		return toMonth;
	}
	
	public static long getTimeOfWeek(long millis){
		long toMonth=0;
		Date date=new Date();
		date.setTime(millis);
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		// Adding 7 to the day of week moves the date forward by one week.
		calendar.add(Calendar.DAY_OF_WEEK, 7);
		date=calendar.getTime();
		toMonth=date.getTime();
		return toMonth;
	}
	
	public static long getTimeOfMonth(long millis){
		long toMonth=0;
		int dayOfMonth=getDayOfMonth(millis);
		Date date=new Date();
		date.setTime(millis);
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		// Adds the length of the current month in days, so the 10th of a 30-day month moves to the
		// 10th of the next month.
		calendar.add(Calendar.DAY_OF_MONTH, dayOfMonth);
		date=calendar.getTime();
		toMonth=date.getTime();
		return toMonth;
	}
	
	public static long getCurrentTime(){
		Date date=new Date();
		return date.getTime();
	}
	

}
