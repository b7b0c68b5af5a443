/*
 * Encrypts and decrypts strings with an AES cipher keyed by a 16-character password, and falls
 * back to a built-in key when no password is given. encrypt turns UTF-8 text into cipher bytes and
 * then uppercase hex through toHexString. decrypt reverses this with hexToBytes and decodes the
 * result as UTF-8, so both sides must use the same password. Both return null for empty input, and
 * also when a cryptographic step throws, because those exceptions are only printed. isJson is a
 * separate check that tries to parse a string as a JSON object.
 */
package com.book.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用于对数据的加解密，采用AES方式进行
 * 注意：
 * 加密和解密的时候必须使用同一个密码
 */

public class AesUtils {
	/**
	 * 声明默认密钥
	 */
	private static final String DEFAULT_KEY = "PLACEHOLDERKEY16";

	public static String encrypt(String data) {
		return encrypt(data, null);
	}

	public static String decrypt(String data) {
		return decrypt(data, null);
	}

	/**
	 * Encrypt string
	 *
	 * @param data     进行加密的数据
	 * @param password 用于加密的密码
	 * @return String
	 */
	public static String encrypt(String data, String password) {
		String result = null;
		// Null or empty data skips all work and returns null, not an empty string.
		if (!TextUtils.isEmpty(data)) {
			if (TextUtils.isEmpty(password)) {
				password = DEFAULT_KEY;
			}
			// This check sits outside the try block and throws an unchecked exception, so a
			// wrong-length password reaches the caller instead of yielding null.
			if (password.length() != 16) {
				throw new RuntimeException("password长度必须为16");
			}
			try {
				SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");//转换为AES专用密钥
				Cipher cipher = Cipher.getInstance("AES");//创建密码器
				byte[] dataBytes = data.getBytes("utf-8");//String的getBytes获得对应的字节数组
				cipher.init(Cipher.ENCRYPT_MODE, key);//初始化为加密模式的密码器，ENCRYPT_MODE用于将 Cipher 初始化为加密模式的常量
				byte[] resultCbytes = cipher.doFinal(dataBytes);//加密或解密输入的字节
				// Each cipher byte becomes two hex digits, so 16 ciphertext bytes give a
				// 32-character string.
				result = new String(toHexString(resultCbytes));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	/**
	 * Decrypt string
	 *
	 * @param data     进行解密的数据
	 * @param password 用于解密的密码
	 * @return String
	 */
	public static String decrypt(String data, String password) {
		String result = null;
		if (!TextUtils.isEmpty(data)) {
			if (TextUtils.isEmpty(password)) {
				password = DEFAULT_KEY;
			}
			if (password.length() != 16) {
				throw new RuntimeException("password长度必须为16");
			}
			try {
				// data must be hex as produced by encrypt; a non-hex character makes
				// Integer.parseInt throw NumberFormatException, which none of the catch clauses
				// below handle.
				byte[] resultBytes = hexToBytes(data);
				SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");//转换为AES专用密钥
				Cipher cipher = Cipher.getInstance("AES");//创建密码器
				cipher.init(Cipher.DECRYPT_MODE, key);//初始化为解密模式的密码器,DECRYPT_MODE 用于将 Cipher 初始化为解密模式的常量
				byte[] decryResult = cipher.doFinal(resultBytes);
				result = new String(decryResult, "utf-8");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	/**
	 * 把byte[]转换成16进制字符串
	 *
	 * @param byteArray
	 * @return
	 */
	public static String toHexString(byte[] byteArray) {
		final StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Masking with 0xFF keeps a negative byte in 0-255, so byte -1 gives "ff" rather than
			// "ffffffff". A single digit such as "a" for 10 is padded to "0A".
			final String hex = Integer.toHexString(0xFF & byteArray[i]);
			if (hex.length() == 1) {
				// 如果等于1，前面补位
				hexString.append('0');
			}
			hexString.append(hex.toUpperCase());
		}
		return hexString.toString();
	}

	/**
	 * 把16进制字符串转换成byte[]
	 *
	 * @param hexStr Byte字符串(Byte之间无分隔符)
	 * @return byte[]
	 */
	public static byte[] hexToBytes(String hexStr) {
		byte[] bytes;
		// An empty string returns null instead of an empty array; with an odd length the last
		// character is dropped because length / 2 rounds down.
		if (hexStr.length() < 1) {
			return null;
		} else {
			bytes = new byte[hexStr.length() / 2];
			for (int i = 0; i < hexStr.length() / 2; i++) {
				// Each pair is read as a high and a low nibble: for "7F", 7*16 + 15 = 127. Values
				// from 128 to 255 wrap to negative bytes through the cast.
				int value = Integer.parseInt(hexStr.substring(i * 2, 1 + i * 2), 16);
				value *= 16;
				value += Integer.parseInt(hexStr.substring(1 + i * 2, 2 + i * 2), 16);
				bytes[i] = (byte) value;
			}
		}
		return bytes;
	}


	/**
	 * 判断是否为JSON字符串
	 *
	 * @param s
	 * @return
	 */
	public static boolean isJson(String s) {
		try {
			// Only a top-level object passes; a JSON array or a plain value throws and yields
			// false.
			new JSONObject(s);
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

}
