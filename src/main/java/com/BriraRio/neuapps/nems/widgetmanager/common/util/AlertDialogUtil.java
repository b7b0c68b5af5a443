/*
 * Holds a static context and builds alert dialogs. initalize stores only the first non-null
 * context, and later calls have no effect until uninitalize clears it. Both methods always return
 * true. create returns a new private dialog subclass, bound to the given context, that ignores
 * back presses and consumes every key event.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

public class AlertDialogUtil {
	private static final String TAG  = "AlertDialogUtil";
	private static final boolean LOG = false;
	
	private static Context m_oContext = null;
	
	public static boolean initalize(Context context){
		if((null == m_oContext) && (null != context)){
			m_oContext = context;
		}
		
		return true;
	}
	
	public static boolean uninitalize(){
		m_oContext = null;
		
		return true;
	}
	
	public static AlertDialog create(Context context, int iTheme){
		return new CustomAlertDialog(context);
	}
	  
	/**
	 * Every override passes through to AlertDialog except the back and key handling at the end.
	 */
	private static class CustomAlertDialog extends AlertDialog
	{
 	  	private static final String ITAG        = "AlertDialogUtil.CustomAlertDialog";
 	  	private static final boolean ILOG       = false;
		
		public CustomAlertDialog(Context context) {
			super(context);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
		}

		@Override
		public void cancel() {
			super.cancel();
		}

		@Override
		public void dismiss() {
	        super.dismiss();
		}

		@Override
		protected void onStart() {
			super.onStart();
		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		@Override
		public void show() {
			super.show();
		}

		public void onBackPressed() {
			// 屏蔽返回键
			return;
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// swallow all key events
			return true;
		}
	}
}
