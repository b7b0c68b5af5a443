/*
 * Finds media for a JavaScript caller and adds rows to the MediaStore audio table. search walks
 * the tree under /sdcard/ through the recursive findFile, gathering paths whose extension fits the
 * requested type. searchInLib queries the MediaStore audio table for titles with a given MIME
 * type. Both keep results in a field list that is created on first use and cleared on later calls,
 * then return a copied array inside JavaArrayJSWrapper. add reads the trailing 128-byte tag of an
 * audio file and inserts a row built from it and the file name.
 */
package com.app.neuapps.API.Widget.Multimedia;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.book.neuapps.API.common.JavaArrayJSWrapper;
import com.book.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 *	An interface for searching media file in the phone and multimedia library.
 **/

public class MediaLib
{
	private Context mContext = null;
	private ContentResolver mContentResolver = null; // ContentResolver
	
	/**
	 * Columns requested by searchInLib; only the TITLE column is read back from the cursor.
	 */
	private static String[] calllogProjection = { 
		"",
		MediaStore.Audio.Media.TITLE, 
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM, 
		MediaStore.Audio.Media.DATA, 
		MediaStore.Audio.Media.MIME_TYPE,
		MediaStore.Audio.Media.DATE_ADDED
	};

	
	
	/*
	 * use for Mp3 read.
	 */
	private songInfo info = null;
	private RandomAccessFile ran = null;
	private File file=null;
	/**
	 * Result buffers reused across calls: arrayList by searchInLib, arrayLocalList by search and
	 * findFile; each caller gets its own toArray copy, so clearing later doesn't change earlier
	 * results.
	 */
	ArrayList<String> arrayList = null;
	ArrayList<String> arrayLocalList = null;

	//////////////////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////////////////
	public MediaLib(Context context)
	{
		mContext = context;
		mContentResolver = mContext.getContentResolver();
	}

	
	/**
	 * Opens the file read only; if it can't be opened, the exception is printed and the method
	 * returns without touching the MediaStore.
	 */
	public void add(String filePath){
		file=new File(filePath);
		try {
			ran=new RandomAccessFile(file, "r");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		// the tag is stored in the last 128 bytes of the file
		byte[] buffer = new byte[128];
		try {
			// Seeks to 128 bytes before the end; a file shorter than that gives a negative offset,
			// which RandomAccessFile.seek rejects with an IOException that is only printed here.
			ran.seek(ran.length()-128);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			ran.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// songInfo parses the 128-byte buffer, and its artist and album getters feed the inserted
		// row below.
		info=new songInfo(buffer);
		Logger.d("name",info.getSongName());
		Logger.d("year",info.getYear());
		Logger.d("Aritis",info.getArtist());
		Logger.d("album",info.getAlbum());
		Logger.d("content",info.getComment());
		Logger.d("cursor", "aaaaaa");
	      ContentValues values = new ContentValues(7);
	      Logger.d("cursor", "bbbbbbbbbbbbbbb");
	      long current = System.currentTimeMillis();	     
	      Logger.d("cursor", "11111111111111111111111");
	      // Title is the last path segment and the MIME column gets the text after the last dot,
	      // so /sdcard/music/song.mp3 gives title song.mp3 and mime mp3.
	      String title=filePath.substring(filePath.lastIndexOf("/")+1);
	      String mime=filePath.substring(filePath.lastIndexOf(".")+1);
	      values.put(MediaStore.Audio.Media.TITLE, title);
	      values.put(MediaStore.Audio.Media.ARTIST, info.getArtist());
	      values.put(MediaStore.Audio.Media.ALBUM, info.getAlbum());
	      values.put(MediaStore.Audio.Media.MIME_TYPE,mime);
	      values.put(MediaStore.Audio.Media.DATA,filePath);
	      values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
	      Logger.d("cursor", "ccccccccccc");
	      mContentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,values);
	      Logger.d("cursor", "dddddddddddddddd");
	}
	
	public void Mdelete(int id){
		Logger.d("cursor", "eeeeeeeeeeeeeeee");
		mContentResolver.delete(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				"" + id + "'", null);
		Logger.d("cursor", "fffffffffffffffffffffff");
	}
	
	/**
	 * Appends matching file paths to arrayLocalList, so search must create or clear that list
	 * before the first call. A directory recurses into each child from list(), or into none when
	 * list() returns null. A missing path prints a message. A file whose extension doesn't match
	 * reaches break, which only leaves the switch.
	 */
	private void findFile(String strRoot,int searchType)throws IOException{
		switch (searchType) {
		case 0:
			File localRoot=new File(strRoot);
			if(localRoot.exists()){
				if(localRoot.isFile()){
					// The extension is the text after the last dot, compared ignoring case; with
					// no dot, index is -1 and the whole path is compared.
					int index=strRoot.lastIndexOf(".");					
						if(strRoot.substring(index+1).equalsIgnoreCase("")||
								strRoot.substring(index+1).equalsIgnoreCase("")||
								strRoot.substring(index+1).equalsIgnoreCase("mid")||
								strRoot.substring(index+1).equalsIgnoreCase("")||
								strRoot.substring(index+1).equalsIgnoreCase("")){
							arrayLocalList.add(strRoot);
						}else
							break;
				}else{
					 String str[]=localRoot.list();
					 if(str!=null)
					 for(int i=0;i<str.length;i=i+1)
				      findFile(new File(localRoot,str[i]).getPath(),searchType);}
			}else
				System.err.println("Does not exist!");
			break;
		case 1:
			localRoot=new File(strRoot);
			if(localRoot.exists()){
				if(localRoot.isFile()){
					int index=strRoot.lastIndexOf(".");					
						if(strRoot.substring(index+1).equalsIgnoreCase("")||
								strRoot.substring(index+1).equalsIgnoreCase("")||
								strRoot.substring(index+1).equalsIgnoreCase("")||
								strRoot.substring(index+1).equalsIgnoreCase("")||
								strRoot.substring(index+1).equalsIgnoreCase("mpeg")||
								strRoot.substring(index+1).equalsIgnoreCase("")||
								strRoot.substring(index+1).equalsIgnoreCase("avi")||
								strRoot.substring(index+1).equalsIgnoreCase("")){
							arrayLocalList.add(strRoot);
						}else
							break;
				}else{
					 String str[]=localRoot.list();
					 if(str!=null)
					 for(int i=0;i<str.length;i=i+1)
				      findFile(new File(localRoot,str[i]).getPath(),searchType);}
			}else
				System.err.println("Does not exist!");
			break;
		case 2:
			localRoot=new File(strRoot);
			if(localRoot.exists()){
				if(localRoot.isFile()){
					int index=strRoot.lastIndexOf(".");					
					// Example: /sdcard/pics/a.PNG yields PNG, which equalsIgnoreCase matches
					// against png, so the path is added.
					if(strRoot.substring(index+1).equalsIgnoreCase("jpg")||
							strRoot.substring(index+1).equalsIgnoreCase("jpeg")||
							strRoot.substring(index+1).equalsIgnoreCase("gif")||
							strRoot.substring(index+1).equalsIgnoreCase("png")||
							strRoot.substring(index+1).equalsIgnoreCase("tiff")||
							strRoot.substring(index+1).equalsIgnoreCase("bmp")){
						arrayLocalList.add(strRoot);
					}else
						break;
				}else{
					 String str[]=localRoot.list();
					 if(str!=null)
					 for(int i=0;i<str.length;i=i+1)
				      findFile(new File(localRoot,str[i]).getPath(),searchType);}
			}else
				System.err.println("Does not exist!");
			break;
		// Any searchType other than 0, 1 or 2 adds nothing, so search then returns an empty array.
		default:
			break;
		}

	}		
	
	@SuppressLint("SdCardPath")
	/*
	 * input the search type 
	 * 0=>audio
	 * 1=>video
	 * 2=>image
	 */
	public JavaArrayJSWrapper search(int searchType){
		/*
		 * local search
		 */
		if(arrayLocalList==null){
			// Created on the first call and cleared afterwards, so each search starts from an
			// empty list.
			arrayLocalList=new ArrayList<String>();}	
		else arrayLocalList.clear();
		try {
			// The walk always starts at the fixed /sdcard/ root; if an IOException is caught,
			// whatever was gathered before it is still returned.
			findFile("/sdcard/",searchType);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new JavaArrayJSWrapper(arrayLocalList.toArray());
	}
	
	public JavaArrayJSWrapper searchInLib(String mime) {
		/*
		 * lib search
		 */
		if(arrayList==null){
			arrayList=new ArrayList<String>();}	
		else arrayList.clear();//avoid the time multiplied the original size also present the result 
		// Selects audio rows whose MIME_TYPE equals the argument, bound through the ? placeholder,
		// ordered by TITLE_KEY.
		Cursor cursorOfGroup = mContentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				calllogProjection, MediaStore.Audio.Media.MIME_TYPE
						+ " = ?", new String[] { mime },
				MediaStore.Audio.Media.TITLE_KEY);

		// A null cursor returns a one-entry result at once; the empty-cursor branch below gives
		// the same one-entry shape.
		if (null == cursorOfGroup) {
			arrayList.add("");						
			return new JavaArrayJSWrapper(arrayList.toArray());
		}
		if (cursorOfGroup != null && cursorOfGroup.getCount() != 0) {
			cursorOfGroup.moveToFirst();
			do {
				// Titles are appended in cursor order, which is TITLE_KEY order.
				int groupId_column = cursorOfGroup
						.getColumnIndex(MediaStore.Audio.Media.TITLE);

				String groupname = cursorOfGroup.getString(groupId_column);
				Logger.i("media",
						"getAddressGroupNames-groupname = " + groupname);
				arrayList.add(groupname);				
			} while (cursorOfGroup.moveToNext());
			cursorOfGroup.close();
		} else {
			cursorOfGroup.close();
			arrayList.add("");						
			Logger.i("", "getAddressGroupNames-cursorOfGroup is not found , groupid=");
		}
		return new JavaArrayJSWrapper(arrayList.toArray());
	}
}
