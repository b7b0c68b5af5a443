/*
 * Shows a modal progress dialog with an animated image, one dialog per Context, with reference
 * counting so nested show and close calls share the same dialog. show(Context) reuses the dialog
 * registered for that Context in a static map or creates a new one. Each show raises the dialog's
 * count, and only the first actually displays it. close lowers the count, and when it drops below
 * 1 the dialog leaves the map, stops its animation and is dismissed. The dialog swallows the back
 * button and every key event, so only close can remove it.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.app.R;

import java.util.HashMap;

public class ProcessbarUtil
{
	//================================================================================================
	// 常量定义
	//================================================================================================
	// 日志定义
	private static final boolean LOG  =false;
	private static final String TAG   ="ProcessbarUtil";

	//================================================================================================
	// 变量定义
	//================================================================================================
	private static Context        m_oContext          = null;
	
	/** 
	 * @类名称：ProcessBar 
	 * @类的功能描述：（附属于Processbar）最基本的进度动画
	 */
	private static class ProcessBar extends Dialog
	{
		//************************************************************************************************
		// 日志定义
		//************************************************************************************************
		private static final boolean ILOG   = false;
		private static final String  ITAG   = "ProcessbarUtil.ProcessBar";
		
		//************************************************************************************************
		// 变量定义
		//************************************************************************************************		
		private Context               m_oContext    = null;
		/**
		 * The constructor registers each new dialog here, and remove() unregisters it once its
		 * count drops below 1.
		 */
		private static HashMap<Context, ProcessBar> m_oDialogs  = new HashMap<Context, ProcessBar>();
		
		private boolean              m_bCancel     = false;
		/**
		 * Counts show calls not yet matched by dismiss or cancel.
		 */
		private int                  m_iShowTimes  = 0;
		private AnimationDrawable    m_oAnimation  = null;
		
		//************************************************************************************************
		// 方法定义
		//************************************************************************************************		
		public ProcessBar(Context context)
		{
			super(context);
			m_oContext = context;
			m_oDialogs.put(m_oContext, this);
		}
		
		public static ProcessBar get(Context context)
		{
			return m_oDialogs.get(context);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.progressbar);
			
			// 获取进度条动画
			ImageView imgView = (ImageView)findViewById(R.id.rocket_image);
			// The background of rocket_image must be an AnimationDrawable, or this cast fails.
			m_oAnimation = (AnimationDrawable)imgView.getBackground();
		}
		
		@Override
		public void onWindowFocusChanged(boolean hasFocus)
		{
			// The animation starts here rather than in onCreate, once the window has focus. It
			// restarts on every focus change.
			super.onWindowFocusChanged(hasFocus);
			
			// 在onWindowFocusChanged中启动动画
			m_oAnimation.start();
		}
		
		@Override
		public void show()
		{
			m_iShowTimes++;
			// For show, show, close, close the count goes 1 (displayed), 2, 1, 0 (dismissed).
			if(1 == m_iShowTimes)
			{
			  super.show();
			}
		}

		@Override
		public void cancel()
		{
			// The flag makes the final removal call super.cancel instead of super.dismiss, which
			// also fires any cancel listener.
			m_bCancel = true;
			
			remove();
		}
		
		@Override
		public void dismiss()
		{
			remove();
		}
		
		//************************************************************************************************
		// 实用函数定义
		//************************************************************************************************		
		private void remove()
		{
			m_iShowTimes--;
			// After the count falls below 1 the dialog is no longer in the map, so a later show
			// creates a new one.
			if(1 > m_iShowTimes)
			{
				m_oDialogs.remove(m_oContext);
				m_oAnimation.stop();
				if(m_bCancel)
				{
					super.cancel();
				}
				else
				{
					super.dismiss();
				}
			}
		}
		
		@Override
		protected void onStart()
		{
			super.onStart();
		}
		
		@Override
		protected void onStop()
		{
			super.onStop();
		}
		
		@Override
		public void onBackPressed()
		{
		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event)
		{
			// Consumes every key event, so none reach the dialog's views or close it.
			return true;
		}
	}
	
	/**
	 * 初始化函数<br>
	 * 注意：initalize函数为同步函数<br>
	 * 
	 * @param Context	ctx	Context句柄
	 * @return boolean类型，异常返回false
	 */  	
  public static boolean initalize(Context ctx)
  {
  	// Keeps only the first non-null Context. setContext, by contrast, overwrites it
  	// unconditionally.
  	if((null == m_oContext) && (null != ctx))
  	{
  		m_oContext = ctx;
  	}
  	return true;
  }
	
	/**
	 * 反初始化函数<br>
	 * 注意：uninitalize函数为同步函数<br>
	 * @return boolean类型，异常返回false
	 */
	public static boolean uninitalize()
	{
		return true;
	}
	
	/**
	 * 设置Application的Context
	 * 
	 * @param ctx
	 */
	public static void setContext(Context ctx)
	{
			m_oContext = ctx;
	}

	//================================================================================================
	// 公共函数定义
	//================================================================================================
	/**
	 * 显示等待条，注意该函数只是增加引用计数，如果需要关闭ProcessBar，需要调用相应
	 * Context调用close函数。
	 * 
	 * @param context Context
	 */	
	public static void show(Context context)
	{
		ProcessBar progressbar	= ProcessBar.get(context);
		if(null == progressbar)
		{
			// The constructor adds the new dialog to the map, so later calls with this Context
			// find it.
			progressbar	= new ProcessBar(context);
		}
		
		if(null != progressbar)
		{
			progressbar.show();
		}
	}
	
	/**
	 * 关闭等待条
	 * 
	 * @param context Context
	 */		
	public static void close(Context context)
	{
		final ProcessBar progressbar	= ProcessBar.get(context);
		if(null != progressbar)
		{
			// Lowers the count by one. Nothing happens when no dialog is registered for the
			// Context.
			progressbar.dismiss();
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param context Context
	 * @param res_id int
	 */		
	public static void setTitle(Context context, int res_id)
	{
		final ProcessBar progressbar	= ProcessBar.get(context);
		if(null != progressbar)
		{
			progressbar.setTitle(res_id);
		}
	}
}
