/*
 * Caches the default display's width and height in pixels, read once when the single instance is
 * built.
 */
package com.book.neuapps.API.Widget.Device;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class ScreenDemension {

	public static final int DEBUG_MODE	= 1;

	private static ScreenDemension _instance = null;
	
	private static WindowManager mWm    = null;
	
	private int screenHeight = 0;
	private int screenWidth  = 0;
	
	private ScreenDemension(){
		Display display = mWm.getDefaultDisplay();
		screenWidth  = display.getWidth();  // 屏幕宽度
		screenHeight = display.getHeight(); // 屏幕高度
	}
	
	public static ScreenDemension getInstance(Context context){
		// mWm is reassigned on every call but read only by the constructor, so it must be set
		// before construction. Later calls return the sizes captured on the first call, even if
		// the display changes, e.g. after rotation.
		mWm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if(_instance == null){
			_instance = new ScreenDemension();
		}
		
		return _instance;
	}
	
	public int getScreenHeight(){
		return this.screenHeight;
	}
	
	public int getScreenWidth(){
		return this.screenWidth;
	}
}
