/*
 * Loads bitmaps from file paths or raw resources and can keep them in two static maps, one keyed
 * by path and one by resource id. initalize must store a context before resource loads work, while
 * file loads need no context. Cached entries are never removed in this code, so every caller that
 * asks for the same key gets the same bitmap object.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.book.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtil
{
//	---------------------------------------------------------------------------------------------------- 
//	[*] Debug 
	private static final boolean						LOG									= false ;
	private static final String							TAG									= "BitmapUtil" ;
	
//	---------------------------------------------------------------------------------------------------- 
//	[*] Field 
	private static Context								m_oContext							= null ;
	private static Map<String , Bitmap>					m_oFilBmpCache						= new HashMap<String , Bitmap>() ;
	private static Map<Integer , Bitmap>				m_oResBmpCache						= new HashMap<Integer , Bitmap>() ;
	
	/**
	 * Stores the first non-null context only; later calls return false and keep the original.
	 */
	public static boolean initalize( Context oContext )
	{
		boolean											bAll								= true ;
		
		if ( true == bAll )
		{
			bAll = ( ( null != oContext ) ) ;
		}
		
		if ( true == bAll )
		{
			bAll = ( null == m_oContext ) ;
		}
		
		if ( true == bAll )
		{
			m_oContext = oContext ;
		}
		
		return ( bAll ) ;
	}
	
	public static Bitmap getBitmap( String sPathName , boolean bUseCache )
	{
		Bitmap											oBitmap								= null ;
		FileInputStream									oFileInputStream					= null ;
		boolean											bAll								= true ;
		
		if ( true == bAll )
		{
			// Because the test is containsKey rather than a null check, a key cached with a null
			// bitmap returns null without retrying the decode.
			if ( ( true == bUseCache ) && ( true == m_oFilBmpCache.containsKey( sPathName ) ) )
			{
				// [*] Use Cached Bitmap. 
				oBitmap = m_oFilBmpCache.get( sPathName ) ;
				bAll = false ;
			}
		}
		
		if ( true == bAll )
		{
			// [*] Read from Stream. 
			try {
				oFileInputStream = new FileInputStream( new File( sPathName ) ) ;
				oBitmap = BitmapFactory.decodeStream( oFileInputStream , null , null ) ;
				
			} catch ( Exception oException ) {
				Logger.error( TAG , "getBitmap Error|ex=" , oException ) ;
			}
			
			// [*] Close Stream. 
			try {
				// The close has its own try, so a stream that was never opened or a failing close
				// does not skip the caching step.
				oFileInputStream.close() ;
			} catch ( Exception oException ) {
			}
			
			if ( true == bUseCache )
			{
				// The result is cached even when decoding failed and produced null.
				m_oFilBmpCache.put( sPathName , oBitmap ) ;
			}
		}
		
		return ( oBitmap ) ;
	}
	public static Bitmap getBitmap( int iResID , boolean bUseCache )
	{
		Bitmap											oBitmap								= null ;
		InputStream										oInputStream						= null ;
		boolean											bAll								= true ;
		
		if ( true == bAll )
		{
			if ( ( true == bUseCache ) && ( true == m_oResBmpCache.containsKey( iResID ) ) )
			{
				// [*] Use Cached Bitmap. 
				oBitmap = m_oResBmpCache.get( iResID ) ;
				bAll = false ;
			}
		}
		
		if ( true == bAll )
		{
			Context										oContext							= m_oContext ;
			
			if ( true == bAll )
			{
				// Without a context nothing is read, but with bUseCache a null is still cached for
				// this id.
				bAll = ( null != oContext ) ;
			}
			
			// [*] Read from Stream. 
			if ( true == bAll )
			{
				try {
					oInputStream = oContext.getResources().openRawResource( iResID ) ;
					oBitmap = BitmapFactory.decodeStream( oInputStream ) ;
					
				} catch ( Exception oException ) {
					Logger.error( TAG , "getBitmap Error|ex=" , oException ) ;
				}
				
				// [*] Close Stream. 
				try {
					oInputStream.close() ;
				} catch ( Exception oException ) {
				}
			}
			
			if ( true == bUseCache )
			{
				m_oResBmpCache.put( iResID , oBitmap ) ;
			}
		}
		
		return ( oBitmap ) ;
	}
}
