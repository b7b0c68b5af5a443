package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.os.Environment;
import android.os.StatFs;

import com.app.neuapps.nems.widgetmanager.system.SystemEnvironmentHolder;
import com.book.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Utility functions for File object. 
 * All of them are static. 
 * 
 */
public class FileUtils {

	private final static String TAG = "FileUtils";
	private final static boolean LOG = false;

	/**
	 * Standardize file and path.
	 * @param strPath   file and path.
	 * @return   modify '\'' to '/'
	 */
	public static String stdFileAndPath(String strPath) {
		String retValue = null;

		// The do/while(false) lets the blank check break straight to the single return, so a null
		// or blank path returns null.
		do {
			// parameter illegal check.
			if ( StringUtils.isBlank(strPath) ) {
				Logger.d("FileUtils.stdFileAndPath: ", "source path is null.");
				break;
			}

			// Only backslashes are rewritten, e.g. "a\b\c" becomes "a/b/c".
			retValue = strPath.replace('\\', '/');
		} while ( false );

		return retValue;
	}

	/**
	 * Append directory separator at the end of given string.
	 * @param strPath   If it is not separator '/' character, append '/' separator.
	 * @return   file and path.
	 */
	public static String appendDirSeparator(String strPath) {
		// local attributes
		String strFind = "/";
		int iFind = -1;
		String retValue = null;

		do {
			// parameter illegal check.
			if ( StringUtils.isBlank(strPath) ) {
				Logger.d("FileUtils.appendDirSeparator: ", "source path is null.");
				break;
			}

			// if path has '/', return it.
			iFind = strPath.lastIndexOf(strFind);
			// The last '/' sits at length - 1 only when the path ends with it: "a/b/" is kept and
			// "a/b" becomes "a/b/". With no '/', lastIndexOf gives -1, which never matches here
			// because a non-blank path has length of at least 1.
			if ( iFind == (strPath.length() - strFind.length()) ) {
				retValue = strPath;
			}
			// if path not has '/', add '/'.
			else {
				retValue = strPath + strFind;
			}
		} while ( false );

		return retValue;
	}

	/**
	 * Remove last '/'.
	 * @param strPath   If it is '/' character in last, remove it.
	 * @return   file and path.
	 */
	public static String removeLastDirSeparator(String strPath) {
		String retValue = null;
		
		do {
			// parameter illegal check.
			if (StringUtils.isBlank(strPath)) {
				Logger.d("FileUtils.removeLastDirSeparator: ", "source path is null.");
				break;
			}

			// standardize the separators first.
			strPath = stdFileAndPath(strPath);

			// modify last character
			if (strPath.endsWith("/")) {
				retValue = strPath.substring(0, strPath.length() - 1);
			} else {
				retValue = strPath;
			}
		} while (false);

		return retValue;
	}

	/**
	 * Create directory.
	 * @param strPath   create directory.
	 * @return   null if the path is blank, else return the instance of the referenced file
	 * @see java.io.File#mkdir()
	 */
	public static File createDir(String strPath) {
		File retValue = null;

		do {
			// parameter illegal check.
			if ( StringUtils.isBlank(strPath) ) {
				Logger.d("FileUtils.createDir: ", "target path is null.");
				break;
			}

			// instance File
			retValue = new File(strPath);

			// create directory if it does not exist
			if ( !retValue.exists() ) {
				// mkdir creates only the last path level, and its result is not checked. The File
				// is returned either way, so callers test exists() if that matters.
				retValue.mkdir();
			}
		} while ( false );

		return retValue;
	}
	
	/**
	 * Get SD card path.
	 * @return   null if external storage is not mounted, else the external storage directory
	 * */
	public static File getSdCardDir()
	{
		File retValue = null;
		boolean status = true;

		do {
			// A read-only mount reports a different state than MEDIA_MOUNTED, so it also yields
			// null.
			status = android.os.Environment.getExternalStorageState().equals(
		             android.os.Environment.MEDIA_MOUNTED);

		    if (status) { // external storage is mounted
		    	retValue = android.os.Environment.getExternalStorageDirectory();
			}
		} while (false);

		return retValue;
	}

	/**
	 * Delete directory.
	 * @param pf   dir.
	 * @return   none.
	 */
	public static void deleteFile(File pf) {
		// Any exception, including one from listing a directory, ends the deletion silently and
		// leaves the rest in place.
		try {
			if ( pf == null || !pf.exists() ) {
				// file not exist.
				return;
			}

			// Children are deleted before their directory because File.delete removes only empty
			// directories.
			if ( pf.isFile() ) {
				// file, delete it.
				pf.delete();
			}
			else {
				// directory, delete it's subfiles.
				File[] files = pf.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}

				// delete the directory.
				Logger.i(TAG, "deleteFile " + pf.getPath());
				pf.delete();
			}
		}
		catch (Exception ex) {
			// No process.
		}
	}

	/**
	 * Delete file.
	 * 
	 * @param strPath   file path.
	 * @return  true-ok, false-ng.
	 */
	public static boolean deleteFile(String strPath) {
		// local attributes
		File pFile = null;
		boolean retValue = false;

		try {
			if (null != strPath) {
				strPath = strPath.trim();
			}

			// True means a non-blank path was given and deletion was attempted. It does not mean
			// anything existed or was removed.
			if (null != strPath && strPath.length() > 0) {
				pFile = new File(strPath);
				if (null != pFile) {
					deleteFile(pFile);
					retValue = true;
				}
			}
		}
		catch (Exception ex) {
			// No process.
		}

		return retValue;
	}

	/**
	 * Delete file.
	 * 
	 * @param aryPath   file path list.
	 * @return   true-ok, false-ng.
	 */
	public static boolean deleteFiles(ArrayList<String> aryPath) {
		// local attributes
		String path;
		boolean retValue = false;

		Logger.d(TAG, "deleteFiles Enter|");

		// A null or empty list, or one holding only blank entries, returns false. Otherwise the
		// loop stops at the first false result.
		if ( null != aryPath && aryPath.size() > 0 ) {
			for ( int i = 0; i < aryPath.size(); i++ ) {
				path = aryPath.get(i);

				if ( null != path ) {
					path = path.trim();
					if ( 1 <= path.length() ) {
						retValue = deleteFile(path);
						if ( !retValue ) {
							break;
						}
					}
				}
			}
		}

		Logger.d(TAG, "deleteFiles Leave|" + "bRet=" + retValue);

		return retValue;
	}

	/**
	 * Delete file.
	 * 
	 * @param strPath   file path.
	 * @param strFrom   token.
	 * @return   true-ok, false-ng.
	 */
	public static boolean deleteFiles(String strPath, String strFrom) {
		// local attributes
		boolean retValue = false;
		ArrayList<String> aryPath = null;

		Logger.d(TAG, "deleteFiles Enter|");

		aryPath = StringUtils.convertStrToArray(strPath, strFrom);
		retValue = deleteFiles(aryPath);

		Logger.d(TAG, "deleteFiles Leave|" + "bRet=" + retValue);

		return retValue;
	}

	/**
	 * Write file.
	 * 
	 * @param strFileName   Write file name.
	 * @param inStream   stream data.
	 * @return   File object
	 */
	public static File createFile(String strFileName, InputStream inStream) {
		// local attributes
		File retValue = null;
		File pFile = null;
		FileOutputStream oOutputStream = null;
		String strPathName = null;

		do {
			// parameter illegal check.
			if (StringUtils.isBlank(strFileName) || null == inStream) {
				break;
			}

			// get storage space path.
			strPathName = SystemEnvironmentHolder.getInstance().getStrSystemTmpPath();

			// create file name include the path name.
			strFileName = strPathName + strFileName;

			try {
				// create output stream
				pFile = new File(strFileName);
				// retValue is set before writing so the catch can reset it. On any failure null is
				// returned, but a partly written file stays on disk.
				retValue = pFile;
				if (! pFile.exists()) {
					pFile.createNewFile();
				}
				// FileOutputStream truncates an existing file, so old content never survives.
				oOutputStream = new FileOutputStream(pFile);

				// write stream to file
				if (null != oOutputStream) {
					// Copies in 1024-byte chunks until read returns -1. inStream is not closed
					// here; the caller still owns it.
					byte[] oBuffer = new byte[1024];
					int iLen;
					while ((iLen = inStream.read(oBuffer)) != -1) {
						oOutputStream.write(oBuffer, 0, iLen);
					}
				}
			}
			catch (Exception ex) {
				Logger.e(TAG, "createFile Error|ex=" + ex);
				retValue = null;
			}
		} while (false);

		// close OutputStream
		try {
			// Closing happens outside the do block so the stream is closed on both the success and
			// the failure path.
			if (null != oOutputStream) {
				oOutputStream.close();
			}
		}
		catch (Exception ex) {
			Logger.e(TAG, "createFile Error|oOutputStream ex=" + ex);
		}

		return retValue;
	}

	/**
	 * Moves the given path into its grandparent directory,
	 * named after the current time in milliseconds.
	 * 
	 * @param strPath   path to rename.
	 * @return   the new path.
	 */
	public static String rename(String strPath) {

		// local attributes
		String retValue = null;
		String timerMillis = null;// Get Time in millisecond
		String newFolderPath = null;

		do {
			// get millisecond
			timerMillis = String.valueOf(System.currentTimeMillis());

			// strPath needs at least two '/', or substring gets -1 and throws. Example: "/a/b/c"
			// gives folderPath "/a/b" and new path "/a/<millis>".
			int lastIndex = strPath.lastIndexOf("/");
			String folderPath = strPath.substring(0, lastIndex);
			int nextLastIndex = folderPath.lastIndexOf("/");
			newFolderPath = folderPath.substring(0, nextLastIndex) + "/"
					+ timerMillis;

			File oldfolder = new File(strPath);
			File newfolder = new File(newFolderPath);
			// Rename
			oldfolder.renameTo(newfolder);

			retValue = newFolderPath;
		} while (false);

		return retValue;
	}

	/**
	 * Rename the temporary file back to the source file name.
	 * 
	 * @param strSrcFilePath   source file name.
	 * @param strTempFilePath   temporary file name.
	 * @return   none.
	 */
	public static void restoreFile(String strSrcFilePath,
			String strTempFilePath) {

		// local attributes
		File oFileSrc = null;
		File oFileTmp = null;

		do {
			// rename tempory file
			oFileSrc = new File(strSrcFilePath);
			oFileTmp = new File(strTempFilePath);

			// The renameTo result is ignored, so a failed restore passes unnoticed.
			oFileTmp.renameTo(oFileSrc);
		} while (false);
	}

	/**
	 * Get Available Internal Memory.
	 * 
	 * @return   Available Internal Memory size.
	 */
	public static long getAvailableInternalMemorySize() {

		// local attributes
		long retValue;

		// get install path
		File oPath = Environment.getDataDirectory();

		// get Available Internal Memory.
		StatFs oStat = new StatFs(oPath.getPath());
		long blockSize = oStat.getBlockSize();
		long availableBlocks = oStat.getAvailableBlocks();
		// The product is taken in long so large volumes do not overflow, e.g. 4096 bytes *
		// 1,000,000 blocks = 4,096,000,000 bytes.
		retValue = (availableBlocks * blockSize);

		return retValue;
	}

	/**
	 * Validate start widget size.
	 * 
	 * @return   true-enough space, false-not enough.
	 */
	public static boolean vaildateStartWidgetSize() {

		// local attributes
		boolean status = true;
		long iAvailableSize = 0;
		// 1024 * 1024 / 2 = 524,288 bytes.
		int VAILDATE_STARTWIDGETSIZE = 1024 * 1024 / 2;// 512K memory capacity

		iAvailableSize = getAvailableInternalMemorySize();
		if (iAvailableSize >= VAILDATE_STARTWIDGETSIZE) {
			status = true;
		} else {
			status = false;
		}
		return status;
	}

	/**
	 * Validate Download widgetzip size.
	 * 
	 * @param iDownloadSize   download size.
	 * @return   true-enough space, false-not enough.
	 */
	public static boolean vaildateDownloadSize(long iDownloadSize) {

		// local attributes
		double dCompressMultiple = 2.5;// compress magnification
		long iAvailableSize = 0;

		iAvailableSize = getAvailableInternalMemorySize();
		// A 1,000,000-byte download needs at least 2,500,000 bytes free.
		if (iAvailableSize >= (iDownloadSize * dCompressMultiple)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Validate Install widgetzip size.
	 * 
	 * @param iWidgetZipSize   install size.
	 * @return   true-enough space, false-not enough.
	 */
	public static boolean vaildateInstallSize(long iWidgetZipSize) {

		// local attributes
		double dCompressMultiple = 1.5;// compress magnification
		long iAvailableSize = 0;

		iAvailableSize = getAvailableInternalMemorySize();
		// A 1,000,000-byte zip needs at least 1,500,000 bytes free.
		if (iAvailableSize >= iWidgetZipSize * dCompressMultiple) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Read file.
	 * 
	 * @param strPathName   read file name.
	 * @return   byte[].
	 */
	public static byte[] readFile(String strPathName) {

		// local attributes
		byte[] bRet = null;
		byte[] bContent = null;
		FileInputStream oInput = null;
		String fname = null;
		File oFile = null;

		Logger.d(TAG, "readFile Enter|");

		do {
			// The file name is empty.
			if (null == strPathName || strPathName.length() <= 0) {
				break;
			}

			try {
				// create file object.
				fname = strPathName;
				oFile = new File(fname);
				if (null != oFile) {
					// set the buffer size.
					long lTmp = oFile.length();
					// File.length is 0 for a missing or empty file, so both cases return null
					// without opening a stream.
					if (0 < lTmp) {
						bContent = new byte[(int) oFile.length()];
						oInput = new FileInputStream(oFile);
					}
					// check the buffer.
					if (null != bContent && bContent.length > 0) {
						if (oInput != null) {
							// read from file.
							int iLen = oInput.read(bContent);
							if (iLen == bContent.length) {
								bRet = bContent;
							}
						}
					}
				}
			}
			catch (Exception ex) {
				// No process.
			}
		} while (false);

		// close reader.
		if (null != oInput) {
			try {
				oInput.close();
			}
			catch (Exception ex) {
				// No process.
			}
		}

		Logger.d(TAG, "readFile Leave|");

		return bRet;
	}

	/**
	 * Write file.
	 *
	 * @param strPathName   write file name.
	 * @param bBuff   the wrote data.         
	 * @param bDeleteOnExit   delete file on exit.
	 * 
	 * @return   true if the data was written and the file closed.
	 */
	public static boolean writeFile(String strPathName,
			byte[] bBuff, boolean bDeleteOnExit) {

		// local attributes
		FileOutputStream oOutput = null;
		boolean bRet = false;
		File oFile = null;

		Logger.d(TAG, "writeFile Enter|");

		do {
			// The file name Or content is empty.
			if (null == strPathName || strPathName.length() <= 0
					|| null == bBuff || bBuff.length <= 0) {
				break;
			}

			try {
				oFile = new File(strPathName);
				if (oFile != null) {
					// create file object.
					oOutput = new FileOutputStream(oFile);
					if (oOutput != null) {
						// write to file.
						oOutput.write(bBuff);

						// FINISHED
						bRet = true;
					}
				}
			}
			catch (Exception ex) {
				// No process.
			}
		} while (false);

		// close writer.
		if (null != oOutput) {
			try {
				oOutput.close();
			}
			catch (Exception ex) {
				// a failed close counts as a failed write.
				bRet = false;
			}
		}
		// deleteOnExit is registered even if the write failed, as long as the File was created.
		// Removal happens when the VM exits.
		if (bDeleteOnExit) {
			try
			{
				if ( oFile != null )
				{
					oFile.deleteOnExit();
				}
			}
			catch (Exception ex)
			{
				// No process.
			}
		}

		Logger.d(TAG, "writeFile Leave|" + "bRet=" + bRet);

		return bRet;
	}

	/**
	 * read file.
	 * 
	 * @param strPathName   filename.
	 * @return   String.
	 */
	public static String loadStrFromFile(String strPathName) {

		// local attributes
		byte[] bBuff = null;
		String strRet = null;

		Logger.d(TAG, "loadStrFromFile Enter|");

		do {
			bBuff = readFile(strPathName);

			if (bBuff != null && bBuff.length > 0) {
				// Decoded with the platform default charset, matching the getBytes call in
				// saveStrToFile.
				strRet = new String(bBuff);
			}

		} while (false);

		Logger.d(TAG, "loadStrFromFile Leave|");

		return strRet;
	}

	/**
	 * Write file.
	 * 
	 * @param strPathName   write file name.
	 * @param strBuff   write data.
	 * @return   true if the data was written.
	 */
	public static boolean saveStrToFile(String strPathName,
			String strBuff) {

		// local attributes
		boolean bRet = false;

		Logger.d(TAG, "saveStrToFile Enter|");

		do {
			// Only write non-empty content.
			if (null != strBuff && strBuff.length() > 0) {
				bRet = writeFile(strPathName, strBuff.getBytes(), false);
			}
		} while (false);

		Logger.d(TAG, "saveStrToFile Leave|" + "bRet=" + bRet);

		return bRet;
	}
}
