/*
 * Static helpers that share the static context field, which must be set before any toast or
 * message-saving call. They cover an external-storage check, short or long toasts, integer parsing
 * of a prefix, and inserts into the SMS content provider.
 */
package com.book.neuapps.API.common;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.util.HashMap;

public class Dummy {
	public static String url = null;
	public static Context context = null;
	public static HashMap<?, ?> handlerMap = new HashMap<Object, Object>();
	public static boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	

	public static void mMakeTextToast(String msg, boolean isLongToast) {
		if (isLongToast) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Cuts str at the last occurrence of sub and parses the part before it, so "12.5" with "."
	 * gives 12. If sub is missing or at index 0, the whole string is parsed, and non-digits throw
	 * NumberFormatException.
	 */
	public static int lastIndexOf(String str,String sub)
	{
		int lastIndex=str.lastIndexOf(sub);
		if(lastIndex>0)
		{
			str=str.substring(0, lastIndex);
		}
		return Integer.parseInt(str);
		
	}
	
	public static void saveMsg(String address, String smsBody, String type) {

		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", smsBody);
		context.getContentResolver().insert(
				Uri.parse("content://sms/" + type), values);
	}
	public static void saveEmail(String address, String smsBody, String type) {

		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", smsBody);
		context.getContentResolver().insert(
				Uri.parse("content://sms/" + type), values);
	}


}
