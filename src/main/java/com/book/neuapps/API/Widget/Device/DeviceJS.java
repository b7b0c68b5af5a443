/*
 * Serves as a bridge object for WebView JavaScript, offering device info holders, clipboard
 * access, file copy, move and delete, offset-based file reading and writing, app launching, file
 * search and vibration. The offset-based file calls share two tables keyed by java.io.File:
 * my_Hashtable holds each file's current byte offset and charset_table the charset found from its
 * leading bytes. openFile seeds both tables, so it must run before readFile, readLine, writeFile,
 * writeLine, atEndOfFile or a relative seekFile on that file. closeFile then drops the offset.
 * Many failures set a negative lastError code, which script reads back through getLastFileError;
 * findFiles fills the files list and then posts a callback to the WebView through mHandler.
 */
package com.book.neuapps.API.Widget.Device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.webkit.JavascriptInterface;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.BriraRio.neuapps.API.Widget.PIM.AddressBookItem;
import com.book.neuapps.API.common.Dummy;
import com.book.neuapps.API.common.JavaArrayJSWrapper;
import com.book.utils.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class DeviceJS extends Activity {

	/**
	 * Bridge used by findFiles to send its completion callback to the WebView; set once by the
	 * constructor.
	 */
	private ApiJsBridge m_oApiJsBridge = null;
	private HashMap<?, ?> mAppEnToPack = null;
	private HashMap<String, String> mAppEnToPackCp = null;
	/**
	 * SDK level as a string; findFiles parses it as an integer to pick the default storage root
	 * when no search path is given.
	 */
	private String SDKVersion = android.os.Build.VERSION.SDK;																									
	AccountInfo AccountInfo;
	DataNetworkInfo DataNetworkInfo;
	DeviceInfo DeviceInfo;
	DeviceStateInfo DeviceStateInfo;											
	File File;
	PowerInfo PowerInfo;
	RadioInfoJS RadioInfo;
	/**
	 * Handler bound to the looper of the thread that constructs this object; findFiles posts its
	 * WebView callback through it, so the callback runs on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Error code of the last failing operation, 0 after construction; the file methods set
	 * negative codes such as -2 for a null file, -4 for a missing source, -12 for a path
	 * containing a backslash or asterisk, and -13 for a path not starting with "/".
	 */
	public int lastError;
	String widgetEngineName;
	String widgetEngineProvider;
	String widgetEngineVersion;
	String[] paths;
	String clipboardString;
	/**
	 * Results of the latest findFiles run, one semicolon-joined record per match as built by
	 * fileToString; replaced or cleared by each new search.
	 */
	ArrayList<String> files;
	/**
	 * Current byte offset for each opened file. openFile puts 0, the read and write methods add
	 * the bytes they consume or write, seekFile sets it, and closeFile removes it. The offset
	 * methods unbox this value, so calls on a file belong between openFile and closeFile.
	 */
	Hashtable<java.io.File, Integer> my_Hashtable = new Hashtable<java.io.File, Integer>();
	/**
	 * Charset name ("GBK", "UTF8", "UNICODE" or "UTF-16BE") recorded by setFileCharset for each
	 * opened file; closeFile leaves these entries in place.
	 */
	Hashtable<java.io.File, String> charset_table = new Hashtable<java.io.File, String>();

	/**
	 * Stores the bridge used later for callbacks and starts with no error and empty offset and
	 * charset tables.
	 */
	public DeviceJS(ApiJsBridge HMTLJsBridge) {
		Logger.d("DeviceJS", " in DeviceJS");
		my_Hashtable.clear();
		charset_table.clear();
		this.lastError = 0;
		m_oApiJsBridge = HMTLJsBridge;
	}

	@JavascriptInterface
	public AccountInfo getAccountInfo() {
		return this.AccountInfo;
	}

	@JavascriptInterface
	public void setAccountInfo(AccountInfo ai) {
		this.AccountInfo = ai;

	}

	/**
	 * Reads the first two bytes of the file and records the charset chosen by getEncoding. A file
	 * shorter than two bytes, such as the empty file openFile creates, is recorded as GBK. The
	 * "rw" mode creates a missing file and needs write access, otherwise the constructor throws.
	 */
	@JavascriptInterface
	public void setFileCharset(java.io.File file) throws IOException {
		RandomAccessFile randomaccessfile = new RandomAccessFile(file, "rw");
		byte bom[] = new byte[2];

		int readLngth = randomaccessfile.read(bom, 0, 2);
		String charset = null;

		if (readLngth == 2) {
			charset = getEncoding(bom);
		} else {
			charset = "GBK";
		}

		charset_table.put(file, charset);
		randomaccessfile.close();
	}

	// Detects the charset from the byte order mark, GBK when there is none
	@JavascriptInterface
	public String getEncoding(byte[] b) {
		String charset = "GBK";
		// Only the first two bytes are compared, so a UTF-8 mark is recognised from its first two
		// bytes alone; arrays shorter than two bytes and unmatched pairs keep the GBK default.
		if (b.length >= 2) {
			if (b[0] == -17 && b[1] == -69 )
				charset = "UTF8";
			else if (b[0] == -1 && b[1] == -2)
				charset = "UNICODE";
			else if (b[0] == -2 && b[1] == -1)
				charset = "UTF-16BE";
			return charset;
		}
		return charset;
	}

	/**
	 * Adds the width of the leading byte order mark to a byte count, but only while the file's
	 * offset is still 0, so the first read also steps past the mark. For example, a first read on
	 * a UTF8 file that decoded 10 bytes advances the offset by 13. Once the offset is past 0 the
	 * count comes back unchanged. Both tables must hold the file, or the lookups fail.
	 */
	@JavascriptInterface
	public int calPos(java.io.File file, int lenth) {
		if (my_Hashtable.get(file) == 0) {
			String charset = charset_table.get(file);
			if (charset.equals("GBK")) {
				lenth = lenth;
			} else if (charset.equals("UNICODE")) {
				lenth += 2;
			} else if (charset.equals("UTF8")) {
				lenth += 3;
			} else if (charset.equals("UTF-16BE")) {
				lenth += 2;
			}
		}

		return lenth;
	}

	/**
	 * Returns the longest prefix length, in chars, whose default-charset encoding stays under
	 * maxLength bytes. Trial prefixes run from 1 to length minus 1, so the whole string is never
	 * measured, and an empty or one-char string gives 0. Example: "abcd" with maxLength 3 accepts
	 * "a" (1 byte) and "ab" (2 bytes), stops at "abc" (3 bytes) and returns 2.
	 */
	@JavascriptInterface
	public int properLength(String strLine, int maxLength) {
		int proper = 0;
		for (int i = 1; i < strLine.length(); i++) {
			if (strLine.substring(0, i).getBytes().length >= maxLength) {
				break;
			}
			proper = i;
		}
		return proper;
	}

	/**
	 * Grows a prefix one char at a time. It stops at the first prefix whose default-charset byte
	 * length reaches b, or once the prefix is max chars long, whichever comes first. Returns the
	 * whole string if neither happens and null for an empty string. Example: "abcdef" with b 4 and
	 * max 10 gives "abcd", because that prefix is the first to reach 4 bytes.
	 */
	@JavascriptInterface
	public String properStr(String strLine, int b, int max) {
		String proper = null;
		for (int i = 1; i <= strLine.length(); i++) {
			proper = strLine.substring(0, i);
			if (strLine.substring(0, i).getBytes().length >= b) {
				proper = strLine.substring(0, i);
				break;
			}
			if (max == i)
				break;
		}
		return proper;
	}

	/**
	 * Puts a two-byte byte order mark in front of a chunk read from the middle of a file, so it
	 * decodes with the same byte order as the file start; GBK and UTF8 chunks are returned
	 * unchanged.
	 */
	@JavascriptInterface
	public byte[] getBYTE(byte[] line, String charset_now) {
		byte[] newLine = null;
		if (charset_now.equals("UNICODE")) {
			// For UNICODE the new array is two bytes longer, the mark fills indexes 0 and 1, and
			// the chunk is copied from index 2.
			newLine = new byte[line.length + 2];
			newLine[0] = -1;
			newLine[1] = -2;
			int id = 2;
			for (int i = 0; i < line.length; i++) {
				newLine[id++] = line[i];
			}
			line = newLine;
		} else if (charset_now.equals("GBK")) {

		} else if (charset_now.equals("UTF-16BE")) {
			newLine = new byte[line.length + 2];
			newLine[0] = -2;
			newLine[1] = -1;
			int id = 0;
			for (int i = 0; i < line.length; i++) {
				newLine[id++] = line[i];
			}
			line = newLine;
		}
		return line;

	}

	/**
	 * Cuts decoded text to len chars. For UTF8 and UTF-16BE text on a first read (isOver2Byte) it
	 * starts at index 1, dropping the char decoded from the byte order mark. UNICODE and GBK text
	 * is cut from index 0. Example: a UTF8 first read with len 5 keeps chars 1 to 5. Text shorter
	 * than the cut throws StringIndexOutOfBoundsException.
	 */
	@JavascriptInterface
	public String getStr(String line, String charset_now, boolean isOver2Byte,
			int len) {
		if (charset_now.equals("UNICODE")) {
			if (isOver2Byte)
				line = line.substring(0, len);
			else
				line = line.substring(0, len);
		} else if (charset_now.equals("GBK")) {
			line = line.substring(0, len);
		} else {
			if (isOver2Byte) {
				line = line.substring(1, len + 1);
			} else {
				line = line.substring(0, len);
			}
		}
		return line;

	}

	/**
	 * Counts the bytes of line when encoded in charset_now, taking 2 off for UNICODE. Example:
	 * "ab" gives 2 in UTF8 or GBK. An unknown charset name throws UnsupportedEncodingException.
	 */
	@JavascriptInterface
	public int getLen(String line, String charset_now)
			throws UnsupportedEncodingException {
		int lenth = 0;
		if (line.getBytes(charset_now).length > 0) {
			lenth = line.getBytes(charset_now).length;
		}
		if (charset_now.equals("UNICODE")) {
			lenth -= 2;
		} else if (charset_now.equals("GBK")) {

		} else if (charset_now.equals("UTF-16BE")) {

		} else if (charset_now.equals("UTF8")) {

		}
		return lenth;
	}

	/**
	 * Reads text through the legacy text ClipboardManager obtained from Dummy.context. Returns ""
	 * when the clipboard holds no text, and logs the text at warning level when there is some.
	 */
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public String getClipboardString() {
		String result = "";
		ClipboardManager clip = (ClipboardManager) (Dummy.context)
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clip.hasText()) {
			Logger.w("DeviceJS", clip.getText().toString());
			result = clip.getText().toString();
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public void setClipboardString(String clip) {
		ClipboardManager clipboardManager = (ClipboardManager) Dummy.context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(clip);
	}

	/**
	 * The info getters and setters below only store and hand back objects passed in from outside;
	 * nothing in this class fills them in.
	 */
	@JavascriptInterface
	public DataNetworkInfo getDataNetworkInfo() {
		return this.DataNetworkInfo;
	}

	@JavascriptInterface
	public void setDataNetworkInfo(DataNetworkInfo dni) {
		this.DataNetworkInfo = dni;

	}

	@JavascriptInterface
	public DeviceInfo getDeviceInfo() {
		return this.DeviceInfo;
	}

	@JavascriptInterface
	public void setDeviceInfo(DeviceInfo di) {
		this.DeviceInfo = di;

	}

	@JavascriptInterface
	public DeviceStateInfo getDeviceStateInfo() {
		return this.DeviceStateInfo;
	}

	@JavascriptInterface
	public void setDeviceStateInfo(DeviceStateInfo dsi) {
		this.DeviceStateInfo = dsi;

	}

	@JavascriptInterface
	public void setFile(File f) {
		this.File = f;
	}

	@JavascriptInterface
	public PowerInfo getPowerInfo() {
		return this.PowerInfo;
	}

	@JavascriptInterface
	public void setPowerInfo(PowerInfo pi) {
		this.PowerInfo = pi;
	}

	@JavascriptInterface
	public RadioInfoJS getRadioInfo() {
		return this.RadioInfo;
	}

	@JavascriptInterface
	public void setRadioInfo(RadioInfoJS ri) {
		this.RadioInfo = ri;
	}


	/**
	 * The engine name, provider and version getters return fixed strings; the values stored by the
	 * matching setters are not read back by them.
	 */
	@JavascriptInterface
	public String getWidgetEngineName() {
		return "JIL122 Widget Engine";
	}

	@JavascriptInterface
	public void setWidgetEngineName(String widgetEngineName) {
		this.widgetEngineName = widgetEngineName;
	}

	@JavascriptInterface
	public String getWidgetEngineProvider() {
		return "JIL122";
	}

	@JavascriptInterface
	public void setWidgetEngineProvider(String widgetEngineProvider) {
		this.widgetEngineProvider = widgetEngineProvider;
	}

	@JavascriptInterface
	public String getWidgetEngineVersion() {
		return "1.1";
	}

	@JavascriptInterface
	public void setWidgetEngineVersion(String widgetEngineVersion) {
		this.widgetEngineVersion = widgetEngineVersion;
	}



	/**
	 * Checks the path strings before copying. A backslash or asterisk in either path sets -12, and
	 * a path not starting with "/" sets -13; both return false. Otherwise it delegates to the File
	 * overload with overwrite set to true.
	 */
	@JavascriptInterface
	public boolean copyFile(String paramPATH1, String paramPATH2)
			throws IOException {
		boolean success = false;
		if (paramPATH1.contains("\\") || paramPATH1.contains("*")
				|| paramPATH2.contains("\\") || paramPATH2.contains("*")) {
			lastError = -12;
		} else if (!paramPATH1.startsWith("/") || !paramPATH2.startsWith("/")) {
			lastError = -13;
		} else {
			java.io.File localFile1 = new java.io.File(paramPATH1);
			java.io.File localFile2 = new java.io.File(paramPATH2);
			success = copyFile(localFile1, localFile2, true);
		}
		return success;
	}

	/**
	 * Checks in this order: a null argument (-2), a missing source (-4), the same canonical path
	 * on both sides (-11), a destination parent that is missing or not a directory (-10), and an
	 * existing destination (-6). A directory source gets its destination made with mkdirs. Each
	 * plain file inside is then copied with doCopyFile, and each subdirectory recursively through
	 * the string overload. Results are combined with &=, which still runs every copy, so one
	 * failure makes the result false while the remaining entries are still copied.
	 */
	@JavascriptInterface
	public boolean copyFile(java.io.File paramFile1, java.io.File paramFile2, boolean overwrite)
			throws IOException {
		boolean success = true;

		if (paramFile1 == null || paramFile2 == null) {
			lastError = -2;
			success = false;
		} else if (paramFile1.exists() != true) {
			lastError = -4;
			success = false;
		}

		else if (paramFile1.getCanonicalPath().equals(
				paramFile2.getCanonicalPath())) {
			lastError = -11;
			success = false;
		} else {
			java.io.File parent2 = paramFile2.getParentFile();
			if (!parent2.exists() || (parent2.exists() && !parent2.isDirectory())) {
				lastError = -10;
				success = false;
			}else if (paramFile2.exists()) {
				lastError = -6;
				success = false;
			} else {

				if (paramFile1.isDirectory()) {
					Logger.i("DeviceJS",
							paramFile1.getCanonicalPath() + " is dictionary");
					if (!paramFile2.exists()) {
						Logger.i("DeviceJS",
								paramFile2.getCanonicalPath()
										+ " does not exist!");
						paramFile2.mkdirs();
					}
					java.io.File[] fList = paramFile1.listFiles();
					String paramFile1path;
					String paramFile2path;
					for (int i = 0; i < fList.length; i++) {
						if (fList[i].isFile()) {
							paramFile1path = paramFile1.getCanonicalPath()
									+ "/" + fList[i].getName();
							paramFile2path = paramFile2.getCanonicalPath()
									+ "/" + fList[i].getName();
							Logger.i("DeviceJS", paramFile1path);
							Logger.i("DeviceJS", paramFile2path);
							success &= doCopyFile(new java.io.File(paramFile1path), new java.io.File(
									paramFile2path), overwrite);
						}

						if (fList[i].isDirectory()) {
							paramFile1path = paramFile1.getCanonicalPath()
									+ "/" + fList[i].getName();
							Logger.i("DeviceJS", "paramFile1path = "
									+ paramFile1path);
							paramFile2path = paramFile2.getCanonicalPath()
									+ "/" + fList[i].getName();
							Logger.i("DeviceJS", "paramFile2path = "
									+ paramFile2path);
							Logger.i("DeviceJS", paramFile2path);
							
							success &= copyFile(paramFile1path, paramFile2path);
						}

					}
				} else {
					// A plain file source is copied directly, and the result is whatever
					// doCopyFile returns.
					success = doCopyFile(paramFile1, paramFile2, overwrite);
				}
			}
		}

		return success;
	}

	/**
	 * An existing destination gives -6 and false. The streams come from openInputStream and
	 * openOutputStream, which return null for a missing, unreadable or directory source or an
	 * unwritable target; that case gives -7. After the copy the two file lengths are compared, and
	 * a mismatch gives -1.
	 */
	@JavascriptInterface
	private boolean doCopyFile(java.io.File paramFile1, java.io.File paramFile2,
			boolean overwrite) throws IOException {

		boolean isSuccess = true;
		if (paramFile2.exists()) {
			this.lastError = -6;
			isSuccess = false;
		} else {
			FileInputStream in = this.openInputStream(paramFile1);
			FileOutputStream out = openOutputStream(paramFile2);

			if (in == null || out == null) {
				this.lastError = -7;
				isSuccess = false;
			} else {
				// copy the content, then check that the sizes match
				byte[] buffer = new byte[4096];
				int count;
				// Copies in 4096-byte chunks; read returns how many bytes it filled, possibly
				// fewer than the buffer, and -1 at end of stream.
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				in.close();
				out.close();
				if (paramFile1.length() != paramFile2.length()) {
					this.lastError = -1;
					isSuccess = false;
				}
			}
		}

		return isSuccess;
	}



	/**
	 * Replaces any file at path with content encoded in the platform default charset, creating
	 * missing parent directories first. Every exception is caught and reported as false. lastError
	 * is not touched.
	 */
	@JavascriptInterface
	public boolean writeFiles(String path, String content) {
		Logger.e("DeviceJs", "writeFile Enter|");
		java.io.File file = null;
		boolean success;
		try {
			file = new java.io.File(path);
			if (file.exists() == true) {
				file.delete();
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// Opening the FileOutputStream already creates the file, so the createNewFile call
			// after it finds the file present.
			FileOutputStream out = new FileOutputStream(file);
			file.createNewFile();
			out.write(content.getBytes());
			out.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		Logger.e("DeviceJs", "writeFile Leave|");
		return success;
	}

	/**
	 * Returns the whole file as one string with the line terminators removed, because readLine
	 * strips them and the lines are appended back to back; for example "a\nb\n" gives "ab". Bytes
	 * are decoded in the platform default charset. Missing files, empty files and IO failures all
	 * give "".
	 */
	@JavascriptInterface
	public String readFile(String path) {
		Logger.e("DeviceJs", "readFile Enter|");
		java.io.File file = new java.io.File(path);
		String result = null;
		if (file.exists() != true) {
			result = "";
		} else {
			StringBuffer buffer = null;
			try {
				FileInputStream inputStream = new FileInputStream(path);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						inputStream));
				String s = null;
				while ((s = in.readLine()) != null) {
					if (buffer == null) {
						buffer = new StringBuffer();
					}
					buffer.append(s);
				}
				result = buffer == null ? "" : buffer.toString();
				inputStream.close();
				in.close();
			} catch (FileNotFoundException e) {
				result = "";
			} catch (UnsupportedEncodingException e) {
				result = "";
			} catch (IOException e) {
				result = "";
			}
		}
		Logger.e("DeviceJs", "readFile Leave|");
		return result;
	}


	/**
	 * Returns null instead of throwing when the file is missing, a directory or unreadable. Being
	 * static, it uses no instance state.
	 */
	@JavascriptInterface
	public static FileInputStream openInputStream(java.io.File file) throws IOException {
		if (file.exists()) {
			if (file.isDirectory()) {
				return null;
			}
			if (file.canRead() == false) {
				return null;
			}
		} else {
			return null;
		}
		return new FileInputStream(file);
	}

	/**
	 * Returns null for a directory or an existing file that can't be written. For a new file it
	 * creates missing parent directories first and returns null if that fails. The returned stream
	 * truncates an existing file.
	 */
	@JavascriptInterface
	public static FileOutputStream openOutputStream(java.io.File file)
			throws IOException {
		if (file.exists()) {
			if (file.isDirectory()) {
				return null;
			}
			if (file.canWrite() == false) {
				return null;
			}
		} else {
			java.io.File parent = file.getParentFile();
			if (parent != null) {
				if ((parent.exists() == false) && (parent.mkdirs() == false)) {
					return null;
				}
			}
		}
		return new FileOutputStream(file);
	}

	/**
	 * Moves by copying and then deleting. The path checks match copyFile (-12, -13), then a
	 * missing source gives -4, an existing destination -3, and a bad destination parent -10.
	 */
	@JavascriptInterface
	public boolean moveFile(String paramPATH1, String paramPATH2)
			throws IOException {
		boolean success = true;

		if (paramPATH1.contains("\\") || paramPATH1.contains("*")
				|| paramPATH2.contains("\\") || paramPATH2.contains("*")) {
			lastError = -12;
			success = false;
		} else if (!paramPATH1.startsWith("/") || !paramPATH2.startsWith("/")) {
			lastError = -13;
			success = false;
		} else {
			java.io.File paramFile1 = new java.io.File(paramPATH1);
			java.io.File paramFile2 = new java.io.File(paramPATH2);

			if (paramFile1.exists() == false) {
				lastError = -4;
				success = false;
			} else if (paramFile2.exists()) {
				lastError = -3;
				success = false;
			} else if (paramFile1 == paramFile2) {
				lastError = -11;
				success = false;
			} else {
				java.io.File parent2 = paramFile2.getParentFile();
				if (!parent2.exists() || (parent2.exists() && !parent2.isDirectory())) {
					lastError = -10;
					success = false;
				} else if (false == copyFile(paramPATH1, paramPATH2)) {
					lastError = -1;
					success = false;
				} else {

					// If the source can't be deleted, the copy is removed again so the file
					// doesn't end up in both places, and -9 is reported.
					if (false == deleteFile(paramPATH1)) {
						lastError = -9;
						success = false;
						deleteFile(paramPATH2);
					}
				}
			}
		}

		return success;
	}

	/**
	 * Overrides the Context method of the same name with path checks (-12, -13) and a missing-path
	 * code (-4). A directory is emptied recursively first, because File.delete only removes empty
	 * directories.
	 */
	@Override
	@JavascriptInterface
	public boolean deleteFile(String paramPATH) {
		boolean success = false;
		if (paramPATH.contains("\\") || paramPATH.contains("*")) {
			lastError = -12;
		} else if (!paramPATH.startsWith("/")) {
			lastError = -13;
		} else {
			java.io.File paramFile = new java.io.File(paramPATH);

			if (paramFile.exists() == false) {
				lastError = -4;
			} else {
				if (paramFile.isFile()) {
					paramFile.delete();
					success = true;
				} else {
					java.io.File[] fList = paramFile.listFiles();
					for (int i = 0; i < fList.length; i++) {
						deleteFile(fList[i].getPath());
					}
					paramFile.delete();
					success = true;
				}
			}
		}
		return success;
	}

	/**
	 * Gives -1 for a missing path, -2 for a path that is not a directory, and 0 otherwise. This
	 * lets script test a path before getDirectoryFileNames, which returns null in those cases.
	 */
	@JavascriptInterface
	public int checkGetDirectoryFIleNames(String paramString) {
		int result = 0;
		java.io.File file = new java.io.File(paramString);
		if (false == file.exists())
			return -1;
		if (false == file.isDirectory())
			return -2;
		return result;
	}

	/**
	 * Wraps the names, not full paths, of the entries directly inside DIRpath for JavaScript.
	 * Returns null when the path is missing, is a file, or can't be listed, and an empty wrapper
	 * for an empty directory. Relative paths resolve against the process working directory.
	 */
	@JavascriptInterface
	public JavaArrayJSWrapper getDirectoryFileNames(String DIRpath) {
		JavaArrayJSWrapper directoryFileNames = null;
		ArrayList<String> all = new ArrayList<String>();
		java.io.File file = new java.io.File(DIRpath);
		Logger.e("DeviceJS", "source exists" + file.exists());

		if ((!file.exists()) || file.isFile()) {
			return directoryFileNames;
		}

		if (file.isDirectory()) {
			java.io.File fflist[] = file.listFiles();
			if (fflist == null) {

				Logger.e("DeviceJS", "not able to list");
				return directoryFileNames;
			}

			for (int i = 0; i < fflist.length; i++) {
				all.add(fflist[i].getName());
			}
		}
		String ff[] = (String[]) all.toArray(new String[all.size()]);
		directoryFileNames = new JavaArrayJSWrapper(ff);
		return directoryFileNames;
	}

	/**
	 * Applies the same path checks as copyFile, returning null with -12 or -13. Otherwise it
	 * builds the File wrapper of this package and logs its name, creation date and size.
	 */
	@JavascriptInterface
	public File getFile(String paramString) {
		File file = null;
		if ((paramString.contains("\\")) || (paramString.contains("*"))) {
			this.lastError = -12;
		} else if (!paramString.startsWith("/")) {
			this.lastError = -13;
		} else {
			file = new File(paramString);
			Logger.i("DeviceJS", "fileName" + file.getFileName());
			Logger.i("DeviceJS", "getCreateDate = " + file.getCreateDate());
			Logger.i("DeviceJS", "fileSize" + file.getFileSize());
		}
		return file;
	}

	/**
	 * Prepares a file for the offset-based methods by putting offset 0 and recording its charset.
	 * A missing file is created, yet -4 is still stored in lastError; a directory gives -7 and
	 * null. Opening an already opened file resets its offset to 0.
	 */
	@JavascriptInterface
	public java.io.File openFile(String fileName, Number leng,
			String accessMode) throws IOException {
		java.io.File file = new java.io.File(fileName);
		if (file.isDirectory() ) {
			this.lastError = -7;
			file = null;
		} else {
			if (file.exists() == false) {
				this.lastError = -4;
				file.createNewFile();
			}
			my_Hashtable.put(file, 0);
			setFileCharset(file);
		}
		return file;
	}

	/**
	 * Reads about len characters from the file's current offset and advances the offset. A null
	 * file gives -2 and null, and end of file gives null. IO errors are printed and also give
	 * null.
	 */
	@JavascriptInterface
	public String readFile(java.io.File file, int len) throws Exception {

		boolean isOver2Byte = false;
		if (file == null) {
			this.lastError = -2;
			return null;
		}
		String sLine = null;
		RandomAccessFile randomaccessfile;
		try {
			randomaccessfile = new RandomAccessFile(file, "rw");
			randomaccessfile.seek(my_Hashtable.get(file));

			String charset_now = charset_table.get(file);
			byte[] b = new byte[0];
			// the first read also covers the byte order mark
			if (my_Hashtable.get(file) == 0) {
				if ((charset_now.equals("UNICODE"))
						|| (charset_now.equals("UTF-16BE"))) {
					// The buffer allows 2 bytes per char for UNICODE and UTF-16BE and 3 for the
					// rest, plus one extra char on the first read for the mark. Example: len 10 on
					// a UTF8 file at offset 0 reads up to 33 bytes.
					b = new byte[(len + 1) * 2];
					isOver2Byte = true;
				} else {
					b = new byte[(len + 1) * 3];
					isOver2Byte = true;
				}
			} else {
				if ((charset_now.equals("UNICODE"))
						|| (charset_now.equals("UTF-16BE"))) {
					b = new byte[len * 2];
				} else {
					b = new byte[len * 3];
				}
			}

			int length = 0;
			// length is the number of bytes actually read, and -1 when the offset is at or past
			// end of file.
			length = randomaccessfile.read(b, 0, b.length);
			if (length != -1) {

				System.out.println("line 1: " + b.toString());
				String line = null;
				if (my_Hashtable.get(file) == 0) {
					line = new String(b, charset_now);
				} else {
					// Chunks after the first get the mark put back by getBYTE, so the decoder sees
					// the same byte order as at the file start.
					b = getBYTE(b, charset_now);
					line = new String(b, charset_now);
				}
				line = getStr(line, charset_now, isOver2Byte, len);
				// Passing the byte count as b stops the prefix once its default-charset size
				// reaches the bytes actually read, trimming decoded padding from a short read.
				line = properStr(line, length, len);
				int byteNum = getLen(line, charset_now);
				if (isOver2Byte) {
					byteNum = calPos(file, byteNum);
				}
				// The offset advances by the encoded size of the returned text, plus the mark
				// width on the first read, so the next call starts right after it.
				my_Hashtable.put(file, my_Hashtable.get(file) + byteNum);
				sLine = line;
			}

			randomaccessfile.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return sLine;
	}

	/**
	 * Reads a chunk like readFile, with len 0 meaning 1024 chars, and returns text up to and
	 * including the first "\r\n". At end of file it returns "" and keeps the offset. An IO failure
	 * gives -7 and null.
	 */
	@JavascriptInterface
	public String readLine(java.io.File file, int len)
			throws FileNotFoundException {
		if (len == 0)
			len = 1024;
		String sLine = null;
		if (file == null) {
			this.lastError = -2;
			return sLine;
		}
		RandomAccessFile randomaccessfile;
		try {
			randomaccessfile = new RandomAccessFile(file, "rw");
			randomaccessfile.seek(my_Hashtable.get(file));
			String charset_now = charset_table.get(file);
			boolean isOver2Byte = false;
			byte[] b = new byte[0];
			if (my_Hashtable.get(file) == 0) {
				if ((charset_now.equals("UNICODE"))
						|| (charset_now.equals("UTF-16BE"))) {
					b = new byte[(len + 1) * 2];
					isOver2Byte = true;
				} else {
					b = new byte[(len + 1) * 3];
					isOver2Byte = true;
				}
			} else {
				if ((charset_now.equals("UNICODE"))
						|| (charset_now.equals("UTF-16BE"))) {
					b = new byte[len * 2];
				} else {
					b = new byte[len * 3];
				}
			}

			for (int i = 0; i < b.length; i++)
				b[i] = 0;
			int readLen = randomaccessfile.read(b);

			String line = null;
			if (my_Hashtable.get(file) == 0) {
				line = new String(b, charset_now);
			} else {
				b = getBYTE(b, charset_now);
				line = new String(b, charset_now);
			}
			if (charset_now.equals("UNICODE")) {
				if (isOver2Byte) {
					line = line.substring(0, len);
				} else {
					line = line.substring(0, len);
				}
			} else if (charset_now.equals("GBK")) {
				line = line.substring(0, len);
			} else {
				if (isOver2Byte) {
					line = line.substring(1, len + 1);
				} else {
					line = line.substring(0, len);
				}
			}

			// Looks for the line break inside the decoded chunk.
			int index = line.indexOf("\r\n");
			int byteNum = 0;
			if (readLen != -1)
				if (index != -1) {
					if (index - 1 > len) {
						line = getStr(line, charset_now, isOver2Byte, len);
						byteNum = getLen(line, charset_now);
						if (isOver2Byte) {
							byteNum = calPos(file, byteNum);
						}
					} else {
						// The terminator stays in the returned text so its bytes count toward the
						// offset and the next call starts on the following line. Example: chunk
						// "ab\r\ncd" in a GBK file at offset 5 returns "ab\r\n" and moves the
						// offset to 9.
						line = line.substring(0, index) + "\r\n";
						byteNum = getLen(line, charset_now);
						if (isOver2Byte) {
							byteNum = calPos(file, byteNum);
						}
					}

				} else {
					// A short read, usually the file's tail, advances the offset by the bytes
					// actually read rather than by the encoded text size.
					if (readLen < len) {
						getStr(line, charset_now, isOver2Byte, len);
						line = properStr(line, readLen, len);
						byteNum = readLen;
						if (isOver2Byte) {
							byteNum = calPos(file, byteNum);
						}

					} else {
						getStr(line, charset_now, isOver2Byte, len);
						line = properStr(line, readLen, len);
						byteNum = getLen(line, charset_now);
						if (isOver2Byte) {
							byteNum = calPos(file, byteNum);
						}
					}
				}
			else {
				byteNum = 0;
				line = "";
			}

			randomaccessfile.close();
			// The offset is stored only after the file is closed, and is unchanged when byteNum is
			// 0.
			my_Hashtable.put(file, my_Hashtable.get(file) + byteNum);
			return line;

		} catch (IOException e) {
			this.lastError = -7;
			System.out.println("读取数据错误.");
		}
		return null;
	}

	/**
	 * Reads the first line of the file with a new BufferedReader on each call, independent of the
	 * offset table, so repeated calls return the same line. Lines of 1024 chars or more are cut to
	 * 1023, and an empty file gives null.
	 */
	@JavascriptInterface
	public String readLine(java.io.File file) throws FileNotFoundException {
		String sLine = null;

		if (file == null) {
			this.lastError = -2;
			return sLine;
		}
		BufferedReader btreader = new BufferedReader(
				new FileReader(file.toString()));
		try {
			sLine = btreader.readLine();
			if (sLine == null)
				return sLine;
			if (sLine.length() >= 1024)
				sLine = sLine.substring(0, 1023);
		} catch (IOException e) {
			this.lastError = -7;
			System.out.println("读取数据错误.");
			return null;
		}
		return sLine;
	}

	/**
	 * Writes text in the default charset at the current offset, overwriting what is there, and
	 * advances the offset by the byte count. It returns the char count, which differs from the
	 * byte count for non-ASCII text. A null file gives -2 and -1, and IO errors are ignored.
	 */
	@JavascriptInterface
	public Number writeFile(java.io.File file, String text) throws IOException {
		Number stringLen = -1;
		if (file == null) {
			this.lastError = -2;
			return stringLen;
		}
		try {
			RandomAccessFile randomaccessfile = new RandomAccessFile(file, "rw");
			randomaccessfile.seek(my_Hashtable.get(file));
			randomaccessfile.write(text.getBytes());
			my_Hashtable.put(file, my_Hashtable.get(file) + text.getBytes().length);
			randomaccessfile.close();
		} catch (IOException e) {

		}
		stringLen = (Number) text.length();

		return stringLen;
	}

	/**
	 * Cuts text to len chars when len is nonzero and the text is at least that long. It writes the
	 * bytes of that text after a UTF-8 round trip and advances the offset by the byte count of the
	 * cut text. Example: "hello" with len 3 writes "hel", adds 3 to the offset and returns 3.
	 */
	@JavascriptInterface
	public Number writeFile(java.io.File file, String text, int len)
			throws IOException {
		Number stringLen = -1;
		if (file == null) {
			this.lastError = -2;
			return stringLen;
		}
		int orginalLen = text.length();
		if ((0 != len) && (orginalLen >= len)) {
			text = text.substring(0, len);
		}

		String tmpStr = "";
		try {
			RandomAccessFile randomaccessfile = new RandomAccessFile(file, "rw");
			randomaccessfile.seek(my_Hashtable.get(file));

			tmpStr = new String(text.getBytes(), "UTF-8");

			randomaccessfile.write(tmpStr.getBytes());
			my_Hashtable.put(file,
					my_Hashtable.get(file) + text.getBytes().length);
			randomaccessfile.close();
		} catch (IOException e) {
			System.out.println("Open文件错误" + e.getMessage());
		}

		return (Number) tmpStr.length();
	}

	/**
	 * Adds "\r\n", writes the result at the current offset and advances the offset by its byte
	 * count. The return value counts the two terminator chars, so "abc" returns 5. A null file
	 * gives -2 and -1, and an IO failure gives -7 and null.
	 */
	@JavascriptInterface
	public Number writeLine(java.io.File file, String sLineBuf)
			throws FileNotFoundException {
		Number stringLen = -1;
		if (file == null) {
			this.lastError = -2;
			return stringLen;
		}
		RandomAccessFile randomaccessfile;
		try {
			randomaccessfile = new RandomAccessFile(file, "rw");
			randomaccessfile.seek(my_Hashtable.get(file));
			sLineBuf += "\r\n";
			stringLen = (Number) sLineBuf.length();
			randomaccessfile.write(sLineBuf.getBytes());
			if (sLineBuf != null) {
				int byteNum = sLineBuf.getBytes().length;
				my_Hashtable.put(file, my_Hashtable.get(file) + byteNum);
			}
			randomaccessfile.close();

		} catch (IOException e) {
			this.lastError = -7;
			System.out.println("读取数据错误.");
			return null;
		}

		return stringLen;
	}

	/**
	 * Reports end of file when RandomAccessFile.readLine finds nothing at the stored offset, which
	 * happens only at or past the end. A null file gives -2 and false.
	 */
	@JavascriptInterface
	public Boolean atEndOfFile(java.io.File file) throws IOException {
		Boolean bEOF = false;
		if (file == null) {
			this.lastError = -2;
			return bEOF;
		}
		RandomAccessFile randomaccessfile = new RandomAccessFile(file, "rw");
		randomaccessfile.seek(my_Hashtable.get(file));
		String nowStr = randomaccessfile.readLine();
		randomaccessfile.close();
		if (nowStr == null) {
			return bEOF = true;
		}
		return bEOF = false;
	}

	@JavascriptInterface
	public int getLastFileError() {
		return this.lastError;
	}

	/**
	 * Forgets only the stored offset; the charset entry stays, and the file's next use needs
	 * openFile again.
	 */
	@JavascriptInterface
	public void closeFile(java.io.File file) throws IOException {
		my_Hashtable.remove(file);
	}

	/**
	 * Moves the stored offset by origin: 0 sets it to paramLONG, 1 adds to the current offset, 2
	 * adds to the file length, and any other value acts like 1. It returns the resulting file
	 * pointer, or -1 with -2, -7 or -4 for a null, directory or missing file. Example: a 100-byte
	 * file with origin 2 and paramLONG -10 ends at 90.
	 */
	@JavascriptInterface
	public long seekFile(java.io.File paramFile, int paramLONG,
			int paramFileSeekOrigin) throws IOException {
		long return_value = -1;

		if (paramFile == null) {
			lastError = -2;
		}
		else if (paramFile.isDirectory()) {
			lastError = -7;
		} else if (paramFile.exists() == false) {
			lastError = -4;
		} else {
			RandomAccessFile m_HRandomAccessFile;
			m_HRandomAccessFile = new RandomAccessFile(paramFile, "rw");
			switch (paramFileSeekOrigin) {
			case 0:
				my_Hashtable.put(paramFile, paramLONG);
				m_HRandomAccessFile.seek(my_Hashtable.get(paramFile));
				break;
			case 1:
				my_Hashtable.put(paramFile, my_Hashtable.get(paramFile)
						+ paramLONG);
				m_HRandomAccessFile.seek(my_Hashtable.get(paramFile));
				break;
			case 2:
				my_Hashtable.put(paramFile,
						(int) (m_HRandomAccessFile.length() + paramLONG));
				m_HRandomAccessFile.seek(my_Hashtable.get(paramFile));
				break;

			default:
				my_Hashtable.put(paramFile, my_Hashtable.get(paramFile)
						+ paramLONG);
				m_HRandomAccessFile.seek(my_Hashtable.get(paramFile));
				break;
			}

			return_value = m_HRandomAccessFile.getFilePointer();
			m_HRandomAccessFile.close();
		}
		return return_value;
	}

	/**
	 * Returns the same code as getLastFileError but carries no JavascriptInterface annotation.
	 */
	public int getErrorType() {
		return this.lastError;
	}

	/**
	 * Starts an activity from Dummy.context chosen by application: BROWSER, FILES, PICTURES and
	 * MEDIAPLAYER use ACTION_VIEW, and PHONECALL uses ACTION_CALL. FLAG_ACTIVITY_NEW_TASK lets the
	 * start work from a non-Activity context. Returns true unless a RuntimeException such as
	 * ActivityNotFoundException escapes; an unrecognised name starts nothing and still returns
	 * true.
	 */
	@JavascriptInterface
	public boolean launchApplication(String application, String launchData) {

		boolean launchType = false;
		try {
			Logger.v("DeviceJS", application);
			Logger.v("DeviceJS", launchData);
			if (application.equals("BROWSER")) {
				Logger.w("DeviceJS", ":):):):) Browser:1");
				if ((!launchData.startsWith("http://"))
						&& (!launchData.startsWith("https://"))
						&& (!launchData.startsWith("rtsp://"))
						&& (!launchData.startsWith("file://"))
						&& (!launchData.startsWith("data:"))
						&& (!launchData.startsWith("about:"))
						&& (!launchData.startsWith("content:"))
						&& (!launchData.startsWith("javascript:"))) {
					Uri uri = Uri.parse("http://" + launchData);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(uri, "text/html");
					Dummy.context.startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse(launchData), "text/html");
					Dummy.context.startActivity(intent);
				}


			}
			if (application.equals("FILES")) {

				String fileMIMEType = getMIMEType(launchData);

				Logger.w("DeviceJS", ":):):):) File Manager:mimetype: "
						+ fileMIMEType);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				String dataStr = launchData;
				if (!dataStr.startsWith("file://")) {
					dataStr = "file://" + dataStr;
				}

				intent.setDataAndType(Uri.parse(dataStr), fileMIMEType);
				Dummy.context.startActivity(intent);

			}
			if (application.equals("PICTURES")) {
				String fileMIMEType = getMIMEType(launchData);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Logger.w("DeviceJS",
						":):):):) Pictures or Media Player :mimetype2: "
								+ fileMIMEType);
				String drawableFile = launchData;
				if (!drawableFile.startsWith("file://"))
					drawableFile = "file://" + drawableFile;

				intent.setDataAndType(Uri.parse(drawableFile), fileMIMEType);
				Dummy.context.startActivity(intent);

			}
			if (application.equals("MEDIAPLAYER")) {
				String fileMIMEType = getMIMEType(launchData);

				Logger.w("DeviceJS",
						":):):):) Pictures or Media Player :mimetype: "
								+ fileMIMEType);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Two integer extras are added for the receiving player; their meaning is defined
				// by whichever activity handles the intent.
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				String temp = launchData;
				if (!temp.startsWith("file://")) {
					temp = "file://" + temp;
				}
				intent.setDataAndType(Uri.parse(temp), fileMIMEType);
				Dummy.context.startActivity(intent);

			}
			if (application.equals("PHONECALL")) {
				Logger.w("DeviceJS", ":):):):) Dialer :1");
				// ACTION_CALL dials the number directly rather than opening the dialer, so the app
				// needs the CALL_PHONE permission.
				Uri uri = Uri.parse("tel:" + launchData);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Dummy.context.startActivity(intent);
			}


			launchType = true;
		} catch (java.lang.RuntimeException mye) {
			Logger.i("DeviceJS", "got exception:" + mye.getMessage());
		}
		return launchType;
	}

	@JavascriptInterface
	private String getDefaultMediaMimeType() {
		String mimeType = getMIMEType("file://default.mp3");
		return mimeType;
	}

	@JavascriptInterface
	private String getDefaultPicutreMimeType() {
		String mimeType = getMIMEType("file://default.png");
		return mimeType;
	}

	@JavascriptInterface
	@SuppressLint("DefaultLocale")
	private String getMIMEType(String filePath) {
		String type = "*";

		String fName = new java.io.File(filePath).getName();

		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		if ((end.equals("m4a")) || (end.equals("mp3")) || (end.equals("mav"))
				|| (end.equals("amr")) || (end.equals("awb"))
				|| (end.equals("wma")) || (end.equals("ogg"))
				|| (end.equals("oga")) || (end.equals("mid"))
				|| (end.equals("midi")) || (end.equals("xmf"))
				|| (end.equals("rtttl")) || (end.equals("smf"))
				|| (end.equals("imy")) || (end.equals("rtx"))
				|| (end.equals("ota"))) {
			type = "audio";
		} else if ((end.equals("3gp")) || (end.equals("mp4"))
				|| (end.equals("m4v")) || (end.equals("3gpp"))
				|| (end.equals("3g2")) || (end.equals("3gpp2"))
				|| (end.equals("wmv"))) {
			type = "video";
		} else if ((end.equals("jpg")) || (end.equals("gif"))
				|| (end.equals("png")) || (end.equals("jpeg"))
				|| (end.equals("bmp")) || (end.equals("wbmp"))
				|| (end.equals("m3u")) || (end.equals("pls"))
				|| (end.equals("wpl"))) {
			type = "image";
		} else if (end.equals("txt")) {
			return "text/plain";
		} else if (end.equals("pdf")) {
			return "application/pdf";
		} else if (end.equals("chm")) {
			return "application/x-chm";
		} else if ((end.equals("doc")) || (end.equals("docx"))) {
			return "application/msword";
		} else if ((end.equals("xls")) || (end.equals("xlsx"))) {
			return "application/vnd.ms-excel";
		} else if ((end.equals("ppt")) || (end.equals("pptx"))) {
			return "application/vnd.ms-powerpoint";
		}
		type += "/*";
		return type;
	}

	@JavascriptInterface
	private void updateAppMap() {
		int count = 0;
		String freeKey = null;
		Logger.w("DeviceJS", "before update: ");
		logAllMap();
		String className;
		CharSequence label;

		if (mAppEnToPackCp == null) {
			mAppEnToPackCp = new HashMap<String, String>();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PackageManager pm = Dummy.context.getPackageManager();
			ActivityInfo ai = ((ResolveInfo) ((Map<?, ?>) pm.queryIntentActivities(
					mainIntent, 0)).get(0)).activityInfo;
			ApplicationInfo ai_info = ai.applicationInfo;
			className = ai.name;

			int labelRes = ai.labelRes;

			if (labelRes == 0) {
				labelRes = ai_info.labelRes;
			}

			label = pm.getText(ai_info.packageName, labelRes, ai_info);

			Logger.w("DeviceJS", ai.nonLocalizedLabel + "lable: " + labelRes);

			Logger.w("DeviceJS", ai_info.sourceDir);

			freeKey = intentDetailInAppMap(className);

			mAppEnToPackCp.put(label.toString(), className);

		} else {
			label = null;
			className = null;
		}
		while (true) {
			Logger.w("DeviceJS", label.toString() + "intentDetail: " + className);
			count++;
			mAppEnToPackCp.clear();
			mAppEnToPackCp.put(freeKey, className);
		}

	}

	@JavascriptInterface
	private void logAllMap() {
	}

	@JavascriptInterface
	private String intentDetailInAppMap(String intentDetail) {
		mAppEnToPack.keySet().toArray();
		return null;
	}

	/**
	 * Clears files, searches a root taken from the third conditions field, keeps results from
	 * index start onward, then posts findFilesCallback to the WebView through mHandler. Script
	 * then reads the list with onFilesFound. The search runs only when start is at most length;
	 * otherwise the callback still fires with an empty list. Example: start 2 with 5 matches
	 * leaves 3.
	 */
	@JavascriptInterface
	@SuppressLint("SdCardPath")
	public void findFiles(final String conditions, final int start,
			final int length, int dictionary) throws IOException {
		Logger.i("DeviceJS", "dictionary = " + dictionary);
		if (files != null)
			files.clear();
		else
			files = new ArrayList<String>();
		if (start <= length) {
			// conditions needs at least three ";"-separated fields before its trailing empty ones,
			// since split drops those and the index would fail.
			String sdCardPath = conditions.split(";")[2];
			if (sdCardPath.equals("null")) {
				// When the path field is "null", SDK 7 and earlier search /sdcard/ and later
				// versions /mnt/sdcard/.
				if (Integer.parseInt(SDKVersion) <= 7) {
					find("/sdcard/", conditions, start, length, dictionary);
				} else {
					find("/mnt/sdcard/", conditions, start, length, dictionary);
				}
			} else {
				Logger.i("DeviceJS", "filePath ==  " + sdCardPath);
				find(sdCardPath, conditions, start, length, dictionary);
			}
			if (start > 0) {
				ArrayList<String> filesArrayList = new ArrayList<String>();
				for (int x = start; x < files.size(); x++) {

					filesArrayList.add(files.get(x));
				}
				files = filesArrayList;
			}
			Logger.i("DeviceJS", "fileNames.size() ==  " + files.size());
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ApiJsBridge m_oHMTLJsBridge = m_oApiJsBridge;

				if (m_oHMTLJsBridge != null) {
					Logger.i("ConfigJS", "before callback");
					m_oHMTLJsBridge
							.sendMsgToWebView("javascript:findFilesCallback()");
				}
			}
		});
	}

	// conditions: "date;name;path;size;isDirectory;date", "null" for unset parts
	@JavascriptInterface
	private void find(String path, String conditions, int start, int length,
			int dictionary) throws IOException {
		String s = new String();

		// The filter fields are parsed again on every recursive call: name pattern in field 1,
		// size in field 3 ("null" means any), date in field 0 or 5, and the directory flag in
		// field 4. Non-numeric date or size fields throw NumberFormatException.
		String[] Conditions = conditions.split(";");
		String fileName = Conditions[1];
		Number fileSize;
		long modifyDateEnd = 0;

		if (!Conditions[0].equals("null")) {
			modifyDateEnd = Long.parseLong(Conditions[0]);
		}
		// When both date fields are set, field 5 replaces field 0.
		if (!Conditions[5].equals("null")) {
			modifyDateEnd = Long.parseLong(Conditions[5]);
		}
		if (Conditions[3].equals("null")) {
			fileSize = 0;
		} else {
			fileSize = Long.parseLong(Conditions[3]);
		}
		boolean isDirectory = Conditions[4].equalsIgnoreCase("true");

		java.io.File tempFile = new java.io.File(path);
		java.io.File[] tempDic = tempFile.listFiles();
		if (tempDic != null) {
			for (java.io.File tempFiles : tempDic) {
				// The limit is checked before each entry, so the list can end up with length plus
				// one entries.
				if (this.files.size() > length) {
					return;
				}
				File getI = new File(tempFiles.getCanonicalPath());
				// With dictionary 0 the directory flag is not tested. Either way every
				// subdirectory is searched recursively, depth first.
				if (dictionary == 0) {
					if (matchFileName(getI.getFileName(), fileName)
							&& matchFileSize(getI.getFileSize(), fileSize)
							&& matchTime(getI.getLastModifyDate(), modifyDateEnd)

					) {
						s = fileToString(getI);
						this.files.add(s);
					}
					if (tempFiles.isDirectory()) {
						find(tempFiles.getPath(), conditions, start, length,
								dictionary);
					}
				} else {
					if (matchFileName(getI.getFileName(), fileName)
							&& matchFileSize(getI.getFileSize(), fileSize)
							&& matchTime(getI.getLastModifyDate(), modifyDateEnd)
							&& matchIsDirectory(getI.getIsDirectory(),
									isDirectory)) {
						s = fileToString(getI);
						this.files.add(s);
					}
					if (tempFiles.isDirectory()) {
						find(tempFiles.getPath(), conditions, start, length,
								dictionary);
					}
				}
			}
		}
	}

	// "*" in matchName matches any sequence of characters, case-insensitively
	@JavascriptInterface
	@SuppressLint("DefaultLocale")
	private boolean matchFileName(String strLine, String matchName) {
		boolean matchFlag = false;
		// "null" matches every name. A pattern without "*" needs an exact, case-sensitive match.
		// With "*", names are compared in lowercase, the parts between asterisks must appear in
		// order, the first part must start the name unless the pattern starts with "*", and the
		// name must end with the last part unless the pattern ends with "*". Examples: "*.txt"
		// matches "Notes.TXT" and "a*c" matches "abc".
		if (matchName.equals("null")) {
			matchFlag = true;
		} else if (matchName.indexOf("*") < 0) {

			if (strLine.equals(matchName))
				matchFlag = true;
		}

		else {
			String LstrLine = strLine.toLowerCase();
			String LmatchName = matchName.toLowerCase();

			if (LmatchName.indexOf("*") == 0) {
				if (LmatchName.equals("*"))
					return true;
				String[] matchPart = LmatchName.split("[*]");
				for (int x = 1; x < matchPart.length; x++) {
					if (LstrLine.indexOf(matchPart[x]) < 0) {
						return false;
					} else {
						LstrLine = LstrLine.substring(LstrLine
								.indexOf(matchPart[x])
								+ matchPart[x].length());
					}
				}
			}

			else {
				String[] matchPart = LmatchName.split("[*]");
				for (int x = 0; x < matchPart.length; x++) {
					if ((x == 0)
							&& (LstrLine.indexOf(matchPart[x]) != 0
									|| LstrLine.indexOf(matchPart[x]) < 0)) {
						return false;
					} else if (LstrLine.indexOf(matchPart[x]) < 0) {
						return false;
					} else {
						LstrLine = LstrLine.substring(LstrLine
								.indexOf(matchPart[x])
								+ matchPart[x].length());
					}
				}
			}
			Logger.i("DeviceJS", "fileName(after) = " + LstrLine
					+ "    length  = " + LstrLine.length());
			// Here LstrLine holds what follows the last consumed part. A trailing "*" or nothing
			// left means a match; otherwise the leftover must end with the last part.
			if ((LmatchName.lastIndexOf("*") == LmatchName.length() - 1)
					|| LstrLine.length() == 0) {
				matchFlag = true;
			} else {
				String[] matchPart = LmatchName.split("[*]");
				if (LstrLine.lastIndexOf(matchPart[matchPart.length - 1]) == LstrLine
						.length()
						- matchPart[matchPart.length - 1].length()) {
					matchFlag = true;
				} else {
					matchFlag = false;
				}
			}

		}
		return matchFlag;
	}

	@JavascriptInterface
	private boolean matchFileSize(Number fileSize, Number matchSize) {
		// The size test is a reference comparison. find passes the boxed int 0 when no size is
		// given, which is the cached Integer.valueOf(0) instance, so that case matches every size.
		// Other sizes are compared as long values.
		if ((matchSize == Integer.valueOf(0)) || (fileSize == matchSize)
				|| (fileSize != null && matchSize != null
						&& fileSize.longValue() == matchSize.longValue())) {
			return true;
		} else {
			return false;
		}
	}

	@JavascriptInterface
	private boolean matchIsDirectory(boolean isDirectory, boolean matchType) {
		Logger.i("DeviceJS", "isDirectory = " + isDirectory
				+ "     matchIsDirectory = " + matchType);
		// True when both flags agree, so only directories match when matchType is true and only
		// non-directories when it is false.
		if (isDirectory ^ matchType) {
			return false;
		} else
			return true;
	}

	@JavascriptInterface
	private boolean matchTime(long modifyDate, long matchDate) {
		// A match date of 0 accepts any time. Otherwise the modify time must lie strictly within
		// 1000 ms either side; for matchDate 5000 that is 4001 to 5999.
		if ((matchDate == 0) || ((modifyDate > matchDate - 1000) && (modifyDate < matchDate + 1000))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the record stored in files: creation date, last modify date, name, path, size and
	 * directory flag, joined by ";".
	 */
	@JavascriptInterface
	private String fileToString(File file) {
		String s = new String();
		s = file.getCreateDate() + ";" + file.getLastModifyDate()
				+ ";" + file.getFileName() + ";" + file.getFilePath() + ";"
				+ file.getFileSize() + ";" + file.getIsDirectory();
		return s;
	}

	/**
	 * Returns the live list, which the next findFiles call clears or replaces.
	 */
	@JavascriptInterface
	public ArrayList<String> onFilesFound() {
		return this.files;
	}


	@JavascriptInterface
	public JavaArrayJSWrapper getAvailableApplications() {
		// The path has no leading slash, so it resolves against the process working directory.
		return getDirectoryFileNames("system/app/");
	}

	@JavascriptInterface
	public JavaArrayJSWrapper getFileSystemRoots() {
		JavaArrayJSWrapper FileSystemRoots = null;
		ArrayList<String> all = new ArrayList<String>();
		java.io.File file = new java.io.File("/");

		if (file.exists() != true) {
			return FileSystemRoots;
		}
		if (file.isFile()) {
			return FileSystemRoots;
		}
		if (file.isDirectory()) {
			java.io.File fflist[] = file.listFiles();
			if (fflist == null) {
				return FileSystemRoots;
			}
			for (int i = 0; i < fflist.length; i++) {
				all.add(fflist[i].getName());
			}
		}
		String ff[] = (String[]) all.toArray(new String[all.size()]);
		FileSystemRoots = new JavaArrayJSWrapper(ff);
		return FileSystemRoots;
	}

	@JavascriptInterface
	@SuppressWarnings("deprecation")
	public Number getFileSystemSize(String root) {
		if (root == null)
			return -1;
		java.io.File file = new java.io.File(root);
		if (file.exists() != true) {
			return -1;
		}
		if (file.isFile()) {
			return -1;
		}

		StatFs statfs = new StatFs(file.getPath());
		return (long) statfs.getBlockCount() * statfs.getBlockSize();
	}

	@JavascriptInterface
	@SuppressWarnings("deprecation")
	public Number GetStorageSpareSize(String root) {
		if (root == null)
			return -1;
		java.io.File file = new java.io.File(root);
		if (file.exists() != true) {
			return -1;
		}
		if (file.isFile()) {
			return -1;
		}

		StatFs statfs = new StatFs(file.getPath());
		return (long) statfs.getFreeBlocks() * statfs.getBlockSize();

	}

	/**
	 * Scales a byte count to KB and then MB with integer division, truncating, and returns the
	 * formatted number with its unit. Example: 1572864 becomes 1536 KB, then 1 MB. Counts below
	 * 1024 get an empty unit.
	 */
	@JavascriptInterface
	private String[] fileSize(long paramLong) {
		String str = "";
		if (paramLong >= 1024L) {
			str = "KB";
			paramLong = paramLong / 1024L;
			if (paramLong >= 1024L) {
				str = "MB";
				paramLong = paramLong / 1024L;
			}
		}
		DecimalFormat localDecimalFormat = new DecimalFormat();
		localDecimalFormat.setGroupingSize(3);
		String[] size = { localDecimalFormat.format(paramLong), str };
		return size;
	}

	@JavascriptInterface
	public void setRingtone(String uri, AddressBookItem c)
			{
	}


	@JavascriptInterface
	public void vibrate(long vibrationTime) {

		// The argument is in seconds, and the product in milliseconds is handed to a separate
		// thread, so script returns at once; for example 2 vibrates for 2000 ms.
		new VibratorThread(vibrationTime * 1000).start();
	}

	/**
	 * Gets the Vibrator through Dummy.context using the VIBRATOR_SERVICE constant inherited from
	 * Context; vibrating needs the VIBRATE permission.
	 */
	class VibratorThread extends Thread {
		long mVibrationDuration;

		public VibratorThread(long duaration) {
			mVibrationDuration = duaration;
		}

		@Override
		public void run() {
			long vibrationTime = mVibrationDuration;

			Vibrator v = (Vibrator) Dummy.context
					.getSystemService(VIBRATOR_SERVICE);
			v.vibrate(vibrationTime);

		}
	}


}
