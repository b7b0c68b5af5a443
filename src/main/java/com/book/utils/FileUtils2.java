/*
 * Reads text files into strings and copies files byte for byte, using plain java.io streams that
 * each call opens and closes itself. readTextFile builds a path from a directory and a file name,
 * creates an empty file when none exists, and passes the path to readFile, so a missing file
 * yields an empty string rather than an error. copyFileByPath only wraps its two paths in File
 * objects before calling copyFile.
 */
package com.book.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils2 {


	public FileUtils2() {
	}

	/**
	 * read file
	 * 
	 * @param sb
	 * @param filePath
	 * @throws IOException
	 */
	public static void readFile(StringBuffer sb, String filePath)
			throws IOException {
		// Decodes with the platform default charset. readLine strips line endings and each line
		// gets "\n" back, so "a\r\nb" returns as "a\nb\n", and a file with no final newline still
		// ends with one.
		InputStream is = new FileInputStream(filePath);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		line = reader.readLine();
		while (line != null) {
			sb.append(line).append("\n");
			line = reader.readLine();
		}
		reader.close();
		is.close();
	}

	
	/**
	 * 读取文件的内容
	 * @param dir
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static String readTextFile(String dir, String fileName)
			throws IOException {
		String content = null;
		String filePath = dir + File.separator + fileName;
		StringBuffer stringBuffer = new StringBuffer();

		File newfile = new File(filePath);
		// If createNewFile fails, the trace is printed and readFile below then throws
		// FileNotFoundException for the same path.
		if (!newfile.exists()) {
			try {
				newfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		readFile(stringBuffer, filePath);

		content = stringBuffer.toString();
		return content;
	}

	/**
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static void deleteFile(File file) throws IOException {
		file.delete();
	}
	
	public static void copyFileByPath(String fromFilePath,String toFilePath) throws IOException{
		File from= new File(fromFilePath);
		File to = new File(toFilePath);
		copyFile(from,to);
	}
	/**
	 * 
	 * 描述：文件拷贝
	 * 
	 * @param from
	 * @param to
	 * @throws IOException
	 */
	public static void copyFile(File from, File to) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			// FileOutputStream truncates an existing target, so a shorter source leaves no
			// trailing bytes from the old file.
			out = new FileOutputStream(to);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in chunks of up to 1 KB until read returns -1 at end of file.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
}
