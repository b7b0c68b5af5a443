/*
 * Schedules a single wake-up alarm for 20:00:00 of the current day that broadcasts to
 * SignNotificationReceiver. That receiver then decides whether a reminder is due.
 */
package com.book.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 每天约定时间发送描签到通知
 */
public class SignReminderReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent it = new Intent(context, SignNotificationReceiver.class);
		it.setAction("com.neuchild.intent.action.signnotification");
		// Using the same intent and request code each time makes a new alarm replace the earlier
		// one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,it , 0);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(calendar.YEAR); 
		int month = calendar.get(calendar.MONTH) ;
        int day = calendar.get(calendar.DAY_OF_MONTH);
		int intervalHour = 20;
		int intervalMinute = 0;
		int intervalSecond = 0;
		// Milliseconds keep their current value. If 20:00 has already passed today, the trigger
		// time is in the past and AlarmManager fires at once.
		calendar.set(year,month,day,intervalHour,intervalMinute,intervalSecond);//设置第一次提醒的时间
		calendar.setTimeZone(TimeZone.getDefault());//设置时区，这样可以避免时间与期望不一致
		AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		
		//判断sdk版本
		//小于4.4
		if(Build.VERSION.SDK_INT<19){
			 am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),sender);
		}else{
			am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),sender);
		}
	}
}
