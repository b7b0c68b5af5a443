/*
 * Frame layout for one page that draws a status area over its children: a battery gauge and the
 * clock along the bottom strip, and the chapter title along the top. It registers receivers for
 * battery changes and time ticks while attached to a window and removes them on detach. Each
 * receiver stores the new value and invalidates the view. The rectangles for the status items are
 * computed during the first draw and reused afterwards.
 */
package com.solvolix.epubreader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.widget.FrameLayout;

import com.BriraRio.epubreader.engine.EpubReaderSetting;
import com.BriraRio.epubreader.util.UIHelper;

public class EpubPageView extends FrameLayout{
	
	/**
	 * This is the header padding from the settings, converted from dip to pixels. It is used as
	 * the height of the bottom strip and to centre the top title.
	 */
	private int batteryTop; //状态栏的高度
	private int batteryLeft; //电池与左方的间距
	private boolean isShow = true;
		
	private Rect batteryRect = null;
	private Rect timeRect = null;
	private Rect cpRect = null;
	private Rect ctRect = null;
	private  final BatteryView batteryView;
	private  final TextBoxView timeView;
	private  final TextBoxView chapterNameView;
	private final TextBoxView chapterPageView;
	private int timeSize;// 时间文本Size
	
	BroadcastReceiver batteryLevelRcvr = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// The raw level extra is passed on unchanged, and 0 is used when it is missing.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				setBatLevel(level);
			}
		}
	};
	
	/**
	 * ACTION_TIME_TICK arrives once a minute, so the clock text is refreshed every minute while
	 * the view is attached.
	 */
	BroadcastReceiver systemTimeRcvr = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			setTime();
		}
	};
	
	
	private String chapterTitle;
	private int chapterPage;
	private int chapterTotal;
	
	private int statusColor = EpubReaderSetting.getInstance()
			.getCurrentBackgroundStyle().headerColor;

	float leftPading = EpubReaderSetting.getInstance().getLeftPading();
	float topPading = EpubReaderSetting.getInstance().getHeaderPading();
	
	
	public EpubPageView(Context context) {
		super(context);
		
		batteryLeft = UIHelper.dip2px(context, leftPading);
		batteryTop = UIHelper.dip2px(context, topPading);
		batteryView = new BatteryView(getContext()); 
		// Density above 2.5 scales the battery to 0.8, and density above 0.5 and up to 2.5 scales
		// it to 0.85. At 0.5 or below the default scale is kept.
		if (UIHelper.getDensity(context) > 2.5){// 3.0 高分辨率--->放小尺寸
			batteryView.setScale(0.8F);
		} else if (UIHelper.getDensity(context) > 1.5) { // 2.0
			batteryView.setScale(0.85F);
		} else if (UIHelper.getDensity(context) > 0.5) { // 1.0
			batteryView.setScale(0.85F);
		}
		// 文本大小根据电池高度计算
		timeSize = batteryView.getScaledHeight() + 4;
		timeView = new TextBoxView(getContext());
		timeView.getPaint().setSubpixelText(true);	
		timeView.getPaint().setTextSize(timeSize);
		timeView.getPaint().setAntiAlias(true);
		timeView.getPaint().setColor(statusColor);
		batteryView.setColor(statusColor);
		
		chapterNameView = new TextBoxView(getContext());
		chapterNameView.getPaint().setSubpixelText(true);
		chapterNameView.getPaint().setAntiAlias(true);
		chapterNameView.getPaint().setTextSize(timeSize);
		chapterNameView.getPaint().setColor(statusColor);
		chapterNameView.setHorizontalType(3);
		
		chapterPageView = new TextBoxView(getContext());
		chapterPageView.getPaint().setSubpixelText(true);
		chapterPageView.getPaint().setAntiAlias(true);
		chapterPageView.getPaint().setTextSize(timeSize);
		chapterPageView.setHorizontalType(3);
		chapterPageView.getPaint().setColor(statusColor);
		
		
		setWillNotDraw(false);// 需要在draw中绘制状态区
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
	}
	
	private String getSystemTime() {
		String timeStr = "";
		// Picks a 24-hour or 12-hour pattern according to the user's system clock setting.
		if (DateFormat.is24HourFormat(getContext())) {
			timeStr = (String) DateFormat.format("kk:mm",
					System.currentTimeMillis());
		} else {
			timeStr = (String) DateFormat.format("hh:mm",
					System.currentTimeMillis());
		}
		return timeStr;
	}
	
	protected void setBatLevel(int level) {
			batteryView.setBatterLevel(level);
			invalidate();
	}
	
	
	protected void setTime(){
		timeView.setText(getSystemTime());
		invalidate();
	}
	
	public void setChapterPageAndTitle(int chapterpage,int totalpage,String chapterName)
	{
		chapterPage = chapterpage;
		chapterTotal = totalpage;
		// For page 0 an empty title is drawn instead of the chapter name.
		if (chapterPage == 0 ){
			chapterTitle = "";
		}else{
			chapterTitle = chapterName;
		}
		
		chapterNameView.setText(chapterTitle);
        invalidate();
	}
	
	/**
	* draw状态区，和dispatchDraw中的绘制区
	* 有区分，ContentView的draw由dispatchDraw绘制
	*/
	public void draw(Canvas canvas) {
		// Children are drawn first so the status items appear on top of the page content.
		super.draw(canvas);

		if (isShow) {
			if (batteryRect == null) {
				int batLeft = batteryLeft;// 电池与左方的间距
				// Centres the battery vertically in the bottom strip. For example, height 1000,
				// strip 60 and battery 20 give a top of 940 + 20 = 960.
				int batTop = getHeight() - batteryTop
						+ (batteryTop - batteryView.getScaledHeight()) / 2;

				batteryRect = new Rect(batLeft, batTop, batLeft + batteryView.getScaledWidth(),
						getHeight());
			}
			batteryView.setBounds(batteryRect);
			batteryView.draw(canvas);

			if (timeRect == null)
			{	// 电池与时间间隔10,
				// The time box starts 10 px right of the battery, 1 px below its top, and is 100
				// px wide.
				int timeLeft = batteryRect.right + 10; 

				int timeTop = batteryRect.top + 1; 
				timeRect = new Rect(timeLeft, timeTop, timeLeft+100, getHeight());
			}
			timeView.setBounds(timeRect);
			timeView.draw(canvas);

			if (cpRect == null) {
				int cpLeft = getWidth() - 300;
				int cpTop=  timeRect.top;
				cpRect = new Rect(cpLeft,cpTop, getWidth() - batteryLeft,getHeight() );
			}
			
			if (ctRect == null) {
				int ctLeft = 0;
				// The title box spans from x 0 to the right padding and from the top offset down
				// to timeSize + 5.
				int ctTop= (batteryTop - batteryView.getScaledHeight()) / 2;
				ctRect = new Rect(ctLeft,ctTop, getWidth() - batteryLeft, timeSize + 5);
			}
			chapterNameView.setBounds(ctRect);
			chapterNameView.draw(canvas);
			
		}
		
	  }
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// view显示与隐藏的时候更新电池，时间状态
		getContext().registerReceiver(batteryLevelRcvr,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		getContext().registerReceiver(systemTimeRcvr,
				new IntentFilter(Intent.ACTION_TIME_TICK));
		setTime();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(batteryLevelRcvr);
		getContext().unregisterReceiver(systemTimeRcvr);
		
	}
	
	/**
	 * The change has no effect until the next draw.
	 */
	public void setShowStatus(boolean isshow) {
		this.isShow = isshow;
	}
	
	/**
	 * Recolours the clock, battery, title and page-number paints and redraws the view.
	 */
	public void setStatusColor(int statusColor){
		this.statusColor = statusColor;
		timeView.getPaint().setColor(this.statusColor);
		batteryView.setColor(this.statusColor);
		
		chapterNameView.getPaint().setColor(this.statusColor);
		chapterPageView.getPaint().setColor(this.statusColor);
		invalidate();
	}
}
