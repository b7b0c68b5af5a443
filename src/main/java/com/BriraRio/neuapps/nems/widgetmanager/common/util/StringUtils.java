/*
 * String helpers for blank checks, truncating contact names by script, joining and splitting lists
 * on a trimmed separator, and extracting a widget's root directory from a path that starts with a
 * given prefix. The join and split methods share one separator rule and return null rather than an
 * empty result when nothing remains.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import com.book.utils.Logger;

import java.util.ArrayList;

public class StringUtils {

	/* ----------------------------------------------- */
	// 调试用数据变量。
	private static final String TAG = "StringUtils";

	/* ** func *********************************** */
	// 本地函数。
	public static boolean isBlank(String str) {
		// Only null and "" count as blank; a string of spaces does not.
		if ((null == str) || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNotBlank(String str) {
		if ((null != str) && (!"".equals(str))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Strings with no character in U+4E00–U+9FA5 keep up to 6 characters, e.g. "abcdefgh" becomes
	 * "abcdef.."; any other string longer than 5 keeps 4, so a 6-character Chinese string becomes
	 * its first 4 characters plus "..". A null name throws in getMatchType.
	 */
	public static String validate(String contactName) {
		StringBuffer sb = new StringBuffer();
		int type = getMatchType(contactName);
		String firstName = "";
		
		switch (type) {
		case 1:
			if (contactName.length() > 6) {
				firstName = contactName.substring(0,6);
				sb.append(firstName);
				sb.append("..");
			}else {
				sb.append(contactName);
			}
			break;
		case 2:
			if (contactName.length() > 5) {
				firstName = contactName.substring(0,4);
				sb.append(firstName);
				sb.append("..");
			}else {
				sb.append(contactName);
			}
			break;
		case 3:
			if (contactName.length() > 5) {
				firstName = contactName.substring(0, 4);
				sb.append(firstName);
				sb.append("..");
			}else {
				sb.append(contactName);
			}
			break;
		default:
			if (contactName.length() > 5) {
				firstName = contactName.substring(0,4);
				sb.append(firstName);
				sb.append("..");
			}else {
				sb.append(contactName);
			}
			break;
		}
		 return sb.toString();
	}
	
	/*
	 * return:1 纯英文 return:2 纯中文 return:3 英文和中文
	 */
	public static int getMatchType(String str) {
		// matches requires the whole string to fit, so this is true when no character lies in
		// U+4E00–U+9FA5, including for the empty string; the second test requires every character
		// to lie in U+0391–U+FFE5.
		if(str.matches("^([^\u4e00-\u9fa5])*")){
			return 1;
		}else if(str.matches("[\u0391-\uffe5]+")){
			return 2;
		}else{
			return 3;
		}
	}

	/**
	 * 将数组转换为字符串，各项之间以分隔符隔开，分隔符为null或长度小于1时默认为\n。
	 * 
	 * @param oList
	 * @param sSeparator
	 * @return
	 */
	public static String convertArrayToStr(ArrayList<String> oList, String sSeparator) {
		String sRetValue = null;
		String sSpace = "\n";

		Logger.debug(TAG, "convertArrayToStr Enter|");

		// 获取sSpace。
		if (sSeparator == null) {
			sSpace = "\n";
		} else {
			// The separator is trimmed, so a whitespace-only separator falls back to "\n" and " ,
			// " becomes ",".
			sSpace = sSeparator.trim();
		}
		if (1 > sSpace.length()) {
			sSpace = "\n";
		}
		// 开始转换。
		if ((oList != null) && (oList.size() > 0)) {
			// Entries are trimmed and null or empty ones skipped; e.g. ["a", " ", "b"] with ","
			// gives "a,b", and a list with no non-empty entry gives null.
			for (int k = 0; k < oList.size(); k++) {
				String sData = oList.get(k);
				if (sData != null) {
					// 获取sData。
					sData = sData.trim();
					if (1 <= sData.length()) {
						// 开始转换。
						if (sRetValue == null) {
							sRetValue = ""; // 初始化。
						} else if (sRetValue.length() > 0) {
							sRetValue += sSpace; // 分隔符至少为"\n"。
						}
						sRetValue += sData;
					}
				}
			}
		}

		Logger.debug(TAG, "convertArrayToStr Leave|");
		return sRetValue;
	}

	/**
	 * 将字符串按分隔符分割为数组，分隔符为null或长度小于1时默认为\n。
	 * 
	 * @param sPageBuffer
	 * @param sSeparator
	 * @return
	 */
	public static ArrayList<String> convertStrToArray(String sPageBuffer,
			String sSeparator) {
		String sSpace = "\n";
		ArrayList<String> oRetValue = null; // oRetValue对于字符串来说，就是按一定分割符分隔的字符串列表。

		Logger.debug(TAG, "convertStrToArray Enter|");
		// 获取sSpace。
		if (sSeparator == null) {
			sSpace = "\n";
		} else {
			sSpace = sSeparator.trim();
		}
		if (1 > sSpace.length()) {
			sSpace = "\n";
		}
		// 开始转换。
		if ((sPageBuffer != null) && (sPageBuffer.length() > 0)) {
			String sTmpData = sPageBuffer.trim();
			// split treats the separator as a regular expression, so characters such as "." or "|"
			// are not matched literally.
			String[] sData = sTmpData.split(sSpace);

			if (sData.length > 0) {
				for (int index = 0; index < sData.length; index++) {
					String sRetData = null;

					if (sData[index] != null) {
						sRetData = sData[index].trim();
					}
					// Empty pieces are dropped; e.g. "a; ;b" with ";" gives [a, b], and the list
					// stays null if no piece survives.
					if ((sRetData != null) && (sRetData.length() > 0)) {
						if (oRetValue == null) {
							oRetValue = new ArrayList<String>();
						}
						oRetValue.add(sRetData);
					}
				}
			}
		}

		Logger.debug(TAG, "convertStrToArray Leave|");

		return oRetValue;
	}

	public static String getWidgetRootPath(String sSeparator, String sUri) {
		String sRetValue = null;

		Logger.debug(TAG, "getWidgetRootPath Enter|");
		if ((sSeparator != null) && (sUri != null)) {
			sSeparator = sSeparator.trim();
			sUri = sUri.trim();

			int iSepLeng = sSeparator.length();
			int iUriLeng = sUri.length();
			// 原始地址长度要大于分隔符长度。
			if ((0 < iSepLeng) && (iSepLeng < iUriLeng)) { // 1以上，起码要有一个分隔符之后。
				// Case-sensitive prefix check. Example: separator "/w/" and uri "/w/app/x.html"
				// give "/w/app". With no '/' after the prefix, or with one right at its end, the
				// result is null.
				if (sUri.regionMatches(0, sSeparator, 0, iSepLeng)) { // 前段一致。
					// 获取第二级目录，从分隔符之后找到第一个'/'。
					int iSlash = sUri.indexOf('/', iSepLeng);
					sRetValue = (iSlash < 0) ? "" : sUri.substring(0, iSlash);
					if (sRetValue.length() <= iSepLeng) { // 如果目录名为空，则此条不处理。
						sRetValue = null;
					}
				}
			}
		}
		Logger.debug(TAG, "getWidgetRootPath Leave|");

		return sRetValue;
	}
}
