/*
 * Converts strings to and from Base64 without line breaks; decodeBase64 returns its input
 * unchanged when that input is not valid Base64.
 */
package com.book.utils;

import android.util.Base64;

/**
 * Base64格式转换
 */
public class Base64Util {

	public static String encodeBase64(String url) {
		return android.util.Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
	}
	
	public static String decodeBase64(String url) {
		try {
			byte[] bytes = Base64.decode(url, Base64.NO_WRAP);
			url = new String(bytes);
		} catch (Exception e) {
		}
		return url;
	}
}
