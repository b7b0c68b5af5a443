/*
 * Posts a daily sign-in reminder notification when the "Login" preferences have "isSelect" set and
 * no reminder has been posted today yet. After posting, it stores today's date as "signDate", so
 * any later broadcast on the same day is skipped. getSignDate supplies the day string for both the
 * check and the record.
 */
package com.book.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.book.R;
import com.BriraRio.activity.StartPageActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 
 * 发送签到提醒的通知
 * 1.该用户选择定时提醒
 * 2.签到时间未到
 */
public class SignNotificationReceiver extends BroadcastReceiver {
	
	/**
	 * Set at the start of each onReceive, before showSignNotification reads it.
	 */
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		SharedPreferences sp = context.getSharedPreferences("Login", context.MODE_PRIVATE);
		Boolean isSelect= sp.getBoolean("isSelect", false);
		String signDate = sp.getString("signDate",null);
		
		// A null signDate means no reminder has ever been posted.
		if(isSelect==true&&(signDate==null||!signDate.equals(getSignDate()))){
			showSignNotification();
		}
	}
	
	private void showSignNotification(){
		NotificationManager nm = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, StartPageActivity.class);
		// Tapping the notification opens StartPageActivity.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		@SuppressWarnings("deprecation")
        		//暂时屏蔽警告
		Notification notification = new Notification.Builder(context)
		.setSmallIcon(R.mipmap.ic_launcher)
		.setContentTitle("哪吒看看书").setContentText("别忘了每天都要签到哦~")
		.setContentIntent(pi).setNumber(1).build(); 
		// The notification is removed once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The fixed id 1 makes a new reminder replace any earlier one still shown.
		nm.notify(1, notification);
		
		//记录提醒通知的时间,保存这次提醒通知发送的日期
		SharedPreferences sp = context.getSharedPreferences("Login", context.MODE_PRIVATE);
		// commit writes synchronously, so the date is stored before onReceive returns.
		sp.edit().putString("signDate", getSignDate()).commit();
		
    }

	//当天的日期，每天提醒一次
	public static String getSignDate(){
		// The date has day-level precision, so any two calls on the same calendar day return equal
		// strings.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}
}
