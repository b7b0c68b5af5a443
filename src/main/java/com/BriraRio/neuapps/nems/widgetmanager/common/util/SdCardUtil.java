/*
 * Tracks whether external storage is mounted and shuts the application down when it is removed or
 * shared. On its first call with a context, initalize builds a private instance wrapped in a
 * CEventUtil, registers a broadcast receiver for media events and reads the current storage state;
 * uninitalize unregisters and clears these. On a removal event the receiver marks storage
 * unmounted and then either exits at once, or asks the focused event handler to exit and queues a
 * delayed 9999/1 event to itself. onEvent turns that event into a final ApplicationUtil.exit.
 * Free-space checks read the external storage directory directly.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SdCardUtil implements CEventUtil.IEvent {

	private static final boolean LOG = false;
	private static final String TAG = "SdCardUtil";
	
	// 私有定义。
	private static SdCardUtil m_oSdCardUtil = null;
	/**
	 * Set on the first removal event and not cleared by uninitalize, so the receiver ignores every
	 * later broadcast for the life of the process.
	 */
	private static boolean m_bExiting = false;
	private static Context m_oContext = null;
	private static BroadcastReceiver m_oSdCardReceiver = null;
	private static boolean m_bSdCardMounted = false;
	private static CEventUtil m_oEventUtil = null;
	
	public static boolean initalize(Context context) {
		boolean bRet = false;
		
		if ((m_oContext == null) && (context != null)) {
			m_oContext = context;
			// The instance and its event helper are created together and published only when both
			// exist.
			if ((m_oSdCardUtil == null) || (m_oEventUtil == null)) {
				SdCardUtil oSdCardUtil = new SdCardUtil();
				if (oSdCardUtil != null) {
					CEventUtil oEventUtil = new CEventUtil(oSdCardUtil);
					if (oEventUtil != null) {
						// 使能。
						oEventUtil.enableEvent(true);
						// 更新值。
						m_oSdCardUtil = oSdCardUtil;
						m_oEventUtil = oEventUtil;
					}
				}
			}
			if (m_oSdCardReceiver == null) {
				m_oSdCardReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// 在退出过程中，不再接收SD卡插拔事件。
						if (!m_bExiting) {
							// 获取Action。
							String action = intent.getAction();
							if (action != null) {
								// 分类处理。
								if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) { // 挂载。
									m_bSdCardMounted = true;
								} else if (action.equals(Intent.ACTION_MEDIA_REMOVED) // 卸载。
										||	action.equals(Intent.ACTION_MEDIA_UNMOUNTED) // 卸载。
										||	action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) // 卸载。
										||  action.equals(Intent.ACTION_MEDIA_EJECT) // 卸载。
										||	action.equals(Intent.ACTION_UMS_CONNECTED) // 连接电脑。
										||	action.equals(Intent.ACTION_MEDIA_SHARED)// 连接电脑。
										) {
									m_bSdCardMounted = false;
									// Set before any exit request, so repeated removal broadcasts
									// during shutdown do nothing.
									m_bExiting = true;
									// With open activities, the focused handler gets the exit
									// event immediately and this class gets its own 3000 ms later,
									// giving activities time to close before the application
									// exits; with none open, the application exits right away.
									if (ActivityUtil.getNormalSum() > 0) {
										// ActivityUtil退出。
										CEventUtil.IEvent oEvtProc = CEventUtil.getCurrentFocus();
										if (oEvtProc != null) {
											oEvtProc.putEvent(9999, 1, 0, null, 0);
										}
										// SdCardUtil退出。
										CEventUtil oEvtUtil = m_oEventUtil;
										if (oEvtUtil != null) {
											oEvtUtil.putEvent(9999, 1, 0, null, 3000); // 留足够长的时间给ActivityUtil。
										}
									} else {
										ApplicationUtil.exit(context, false);
									}
								}
							}
						}
					}
				};
			}
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			if ((intentFilter != null) && (m_oSdCardReceiver != null)) {
				// 注册BroadcastReceiver，监听SD卡的错误消息。
				intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
				intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
				intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);    
				intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
				intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
				// Media broadcasts carry a file: URI as data, and a filter with no data scheme
				// would not match intents that have data.
				intentFilter.addDataScheme("file");
				m_oContext.registerReceiver(m_oSdCardReceiver, intentFilter);
				bRet = true;
			} else {
				bRet = false;
			}
			// 第一次获取SD卡状况。
			if (bRet) {
				String sdCardStatus = Environment.getExternalStorageState();
				// Compares with the literal "mounted", the value of Environment.MEDIA_MOUNTED;
				// this runs only after registration succeeded.
				m_bSdCardMounted = ((sdCardStatus != null) && sdCardStatus.equals("mounted"));
			}
		}
		
		return bRet;
	}

	public static boolean uninitalize() {
		if (m_oContext != null) {
			// Skipped when initalize never ran, since m_oContext is then null.
			m_oContext.unregisterReceiver(m_oSdCardReceiver);
		}
		m_oSdCardReceiver = null;
		if (m_oEventUtil != null) {
			m_oEventUtil.enableEvent(false);
		}
		m_oEventUtil = null;
		m_oSdCardUtil = null;
		m_oContext = null;
		m_bSdCardMounted = false;
		return true;
	}
	
	public static boolean isSdCardMount() {
		return m_bSdCardMounted;
	}

	private SdCardUtil() {
	}

	@Override
	public final boolean enableEvent(boolean bEnable) {
		return false;
	}

	@Override
	public final boolean putEvent(int iType, int iCode, int iWParam,
			Object oLParam, int iDelayTime) {
		return false;
	}

	@Override
	public boolean onEvent(int iType, int iCode, int iWParam, Object oLParam) {
		boolean bRet = true;

		if (9999 == iType) {
			switch (iCode) {
			case 1:
				if (m_oContext != null) {
					ApplicationUtil.exit(m_oContext, true);
				} else {
					bRet = false;
				}
				break;
			default:
				bRet = false;
				break;
			}
		} else {
			bRet = false;
		}

		return bRet;
	}
	
	/*
	 * 获取SD卡剩余空间大小
	 * */
	public static long getAvailableSize() {
	    File path = Environment.getExternalStorageDirectory(); 
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    // The result is in bytes: available blocks times block size.
	    return availableBlocks * blockSize;
	}
	
	/*
	 * 判断剩余空间是否可以下载指定大小的文件
	 * */
	public static boolean vaildateDownloadSize(long downloadSize) {
		boolean bRet = false;
	    
	    // Requires 2.5 times the download size to be free, e.g. a 100 MB download needs at least
	    // 250 MB available.
	    if (getAvailableSize() >= 2.5*downloadSize) {
	    	bRet = true;
	    }
	    
	    return bRet;
	}
}
