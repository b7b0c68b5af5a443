/*
 * Connects an Android WebView that hosts a widget page to native features. It registers Java
 * objects as JavaScript interfaces and injects a global JavaScript Widget object whose functions
 * check their arguments, throw Widget exceptions and then call those interfaces. Each bridge
 * belongs to one Activity, WebView and widget entity and is kept in a static list, so the static
 * sendMsgToWebView can push javascript: URLs to every bridge or only to the one whose widget UUID
 * matches. Callers set the static layout and view ids, construct a bridge, then call init, which
 * attaches the video layout, registers the interfaces and loads the scripts. close unregisters
 * receivers, stops media and drops the bridge's references, while the inflater, screen-on
 * receiver, view ids and previous call state are static and shared by every bridge.
 */
package com.app.neuapps.API.JSBridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.book.neuapps.API.Widget.Device.AccountInfo;
import com.book.neuapps.API.Widget.Device.ConfigJS;
import com.book.neuapps.API.Widget.Device.DataNetworkInfo;
import com.book.neuapps.API.Widget.Device.DeviceInfo;
import com.book.neuapps.API.Widget.Device.DeviceJS;
import com.book.neuapps.API.Widget.Device.DeviceStateInfo;
import com.book.neuapps.API.Widget.Device.NeusoftWidget;
import com.book.neuapps.API.Widget.Device.PowerInfo;
import com.book.neuapps.API.Widget.Device.RadioInfoJS;
import com.BriraRio.neuapps.API.Widget.Messaging.SMSreceiver;
import com.BriraRio.neuapps.API.Widget.Messaging.mServiceReceiver;
import com.app.neuapps.API.Widget.Multimedia.AudioPlayerJS;
import com.app.neuapps.API.Widget.Multimedia.CameraJS;
import com.app.neuapps.API.Widget.Multimedia.MultimediaJS;
import com.app.neuapps.API.Widget.Multimedia.SoundPoolJS;
import com.app.neuapps.API.Widget.Multimedia.VideoPlayerJS;
import com.app.neuapps.API.Widget.PIM.AlertReceiver;
import com.app.neuapps.API.Widget.Telephony.TelephonyJS;
import com.book.neuapps.API.WidgetManager.WidgetManager;
import com.book.neuapps.API.common.Dummy;
import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.book.utils.Logger;

import java.util.ArrayList;

public class ApiJsBridge {
	private static final String TAG = "ApiJsBridge";
	private static final boolean FULL_FUNCTION_ENABLE = false;
	private static final boolean LOG = false;

	/**
	 * Live bridges in creation order: the constructor adds to it, close removes from it and the
	 * static sendMsgToWebView walks it, so a bridge receives broadcast messages from construction
	 * until close, even if its init returned false.
	 */
	private static ArrayList<ApiJsBridge> m_oApiJsBridgeList = new ArrayList<ApiJsBridge>();

	/**
	 * Created only in init, and only by the call that first finds Dummy.context null; while it
	 * stays null init cannot inflate the video layout and returns false.
	 */
	private static LayoutInflater m_oLayoutInflater = null;
	/**
	 * Compared with the focused view's id in the focus listener; the default -1 equals View.NO_ID,
	 * so if this is never set a WebView without an id still matches.
	 */
	private static int m_iWebviewId = -1;
	/**
	 * The title view is looked up inside the WebView by onWidgetScrollChanged and shifted against
	 * each scroll.
	 */
	private static int m_iTitleViewId = -1;
	/**
	 * Layout resource inflated by init to obtain the video view, so it must be set before init.
	 */
	private static int m_iLayoutId = -1;
	/**
	 * Id of the view taken from that layout and added to the WebView; onWidgetScrollChanged finds
	 * it again by this id and casts it to AbsoluteLayout, so repositioning needs that view to be
	 * an AbsoluteLayout.
	 */
	private static int m_iVideoViewId = -1;

	/**
	 * Only read and written by the two accessors below; nothing else in this class acts on it.
	 */
	private boolean m_bFullScreen = false;

	private Activity m_oActivity = null;
	private WebView m_oWebView = null;
	private WidgetEntity m_oWidgetEntity = null;
	private NeusoftWidget m_oNeusoftWidget = null;

	private DeviceJS m_oDevice = null;
	private WidgetManager m_oWidgetManager = null;
	private TelephonyManager m_oTelephonyManager = null;
	private MyphoneCallListener m_oPhoneCallListener = null;
	private TelephonyJS m_oTelephonyJS = null;

	private VideoPlayerJS m_oVideoPlayer = null;
	private CameraJS m_oCamera = null;
	private AudioPlayerJS m_oAudioPlayer = null;
	private SoundPoolJS m_oSoundPool = null;
	private MultimediaJS m_oMultimedia = null;

	private static final String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private static final String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	/**
	 * close unregisters each of these receivers from the Activity only when it is non-null, each
	 * in its own try so one failure does not skip the rest.
	 */
	private mServiceReceiver m_oSmsSendReceiver = null;
	private mServiceReceiver m_oSmsDeliveredReceiver = null;

	// 接收短信相关定义
	private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";
	private SMSreceiver m_oSMSreceiver = null;

	private AlertReceiver m_oCALEVENTreceiver = null;
	private static final String m_CalendarEvent_ACTION = "android.intent.action.EVENT_REMINDER";

	/**
	 * Static and registered on the application context, so a single receiver serves all bridges
	 * and is not tied to any one Activity; close leaves it registered.
	 */
	private static BroadcastReceiver m_oScreenReceiver = null;

	/**
	 * Created per bridge in the constructor, installed on the WebView in addApiJsInterface and
	 * removed from it in close.
	 */
	private View.OnFocusChangeListener m_oFocusListener = null;

	private static AccountInfo m_oAccountInfo = null;
	private static PowerInfo m_oPowerInfo = null;
	private static DeviceStateInfo m_oDeviceStateInfo = null;
	private static ConfigJS m_ConfigJS = null;
	private static DeviceInfo m_oDeviceInfo = null;
	private static DataNetworkInfo m_oDataNetworkInfo = null;
	private static RadioInfoJS m_oRadioInfoJS = null;

	// previous call state: 0 idle, 1 ringing, 2 off hook
	private static int m_iPrecallstate = 0;

	public boolean isFullScreen() {
		return m_bFullScreen;
	}

	public void setFullScreen(boolean flag) {
		m_bFullScreen = flag;
	}

	/**
	 * The four id setters write static fields, so one set of ids serves every bridge; call them
	 * before init and before the WebView can gain focus.
	 */
	public static void setWebviewId(int iWebviewId) {
		m_iWebviewId = iWebviewId;
	}

	public static void setTitleViewId(int iTitleViewId) {
		m_iTitleViewId = iTitleViewId;
	}

	public static void setLayoutId(int iLayoutId) {
		m_iLayoutId = iLayoutId;
	}

	public static void setVideoViewId(int iVideoViewId) {
		m_iVideoViewId = iVideoViewId;
	}

	/**
	 * Registers the bridge in the static list at once and builds the focus listener; nothing is
	 * attached to the WebView until init runs addApiJsInterface.
	 */
	public ApiJsBridge(Activity oActivity, WebView oWebView,
			WidgetEntity oWidgetEntity) {
		m_oApiJsBridgeList.add(this);

		m_oActivity = oActivity;
		m_oWebView = oWebView;
		m_oWidgetEntity = oWidgetEntity;
		m_oFocusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Fires maximize, focus and restore in that order when the bridge's WebView gains
				// focus; m_oNeusoftWidget is set in addApiJsInterface before this listener is
				// installed, and close removes the listener before clearing that field.
				if (hasFocus && v.getId() == m_iWebviewId) {
					m_oNeusoftWidget.onMaximize();
					m_oNeusoftWidget.onFocus();
					m_oNeusoftWidget.onRestore();
				}
			}
		};
	}

	/**
	 * Returns true only when the Activity, WebView and entity are all non-null, the video view is
	 * found in the inflated layout, and addApiJsInterface and loadJavaScript finish without
	 * throwing; any exception is printed and yields false, possibly after some of those steps have
	 * already run.
	 */
	public boolean init() {
		boolean bRet = false;
		Activity oActivity = m_oActivity;
		WebView oWebView = m_oWebView;
		WidgetEntity oWidgetEntity = m_oWidgetEntity;
		if (oActivity != null && oWebView != null && oWidgetEntity != null) {
			try {
				// Process-wide setup runs only for the first bridge that finds Dummy.context null;
				// the application context is used so the shared context and receiver do not point
				// at one Activity.
				if (Dummy.context == null) {
					Dummy.context = oActivity.getApplicationContext();
					Context context = Dummy.context;
					if (context != null) {
						m_oLayoutInflater = (LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						m_oScreenReceiver = new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								// Only ACTION_SCREEN_ON is registered below, so this forwards
								// screen-on events to the static NeusoftWidget.OnWakeup, which is
								// not tied to any one bridge.
								if (intent.getAction().equals(
										Intent.ACTION_SCREEN_ON)) {
									NeusoftWidget.OnWakeup();
								}
							}
						};

						IntentFilter filter = new IntentFilter();
						filter.addAction(Intent.ACTION_SCREEN_ON);
						context.registerReceiver(m_oScreenReceiver, filter);
					}
				}

				LayoutInflater oLayoutInflater = m_oLayoutInflater;
				View oVideoView = null;
				if (oLayoutInflater != null) {
					// Inflating with a null parent returns the layout root without attaching it
					// anywhere; only the view with m_iVideoViewId is kept from it.
					ViewGroup root = (ViewGroup) oLayoutInflater.inflate(
							m_iLayoutId, null);
					if (root != null) {
						oVideoView = root.findViewById(m_iVideoViewId);
					}
				}
				// Without the video view init stops here, registers no interfaces and returns
				// false; once added as a child of the WebView, findViewById and
				// onWidgetScrollChanged can reach it through the WebView.
				if (oVideoView != null) {
					oWebView.addView(oVideoView);
					// Interfaces are registered before the scripts are loaded because the injected
					// functions call them by name, as window.NeusoftWidget,
					// window.NeusoftVideoPlayer and so on.
					addApiJsInterface();
					loadJavaScript();
					bRet = true;
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}

	public Activity getActivity() {
		return m_oActivity;
	}

	public WidgetEntity getWidgetEntity() {
		return m_oWidgetEntity;
	}

	public VideoPlayerJS getVideoPlayer() {
		return m_oVideoPlayer;
	}

	public CameraJS getCamera() {
		return m_oCamera;
	}

	public AudioPlayerJS getAudioPlayer() {
		return m_oAudioPlayer;
	}

	public SoundPoolJS getSoundPool() {
		return m_oSoundPool;
	}

	/**
	 * Searches only the WebView and its children, which include the video view added by init;
	 * returns null once close has cleared the WebView.
	 */
	public View findViewById(int id) {
		View v = null;
		WebView oWebView = m_oWebView;
		if (oWebView != null) {
			v = oWebView.findViewById(id);
		}
		return v;
	}

	/**
	 * strMsg goes to loadUrl unchanged, so script has to be wrapped as a javascript: URL; a null
	 * message or a closed bridge is ignored.
	 */
	public void sendMsgToWebView(String strMsg) {
		WebView oWebView = m_oWebView;
		if (oWebView != null && strMsg != null) {
			try {
				oWebView.loadUrl(strMsg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A null strId sends to every bridge that has a WebView; otherwise only bridges whose entity
	 * UUID equals strId load the URL, so with bridges for UUIDs "a" and "b" and strId "b" only the
	 * second one does. An exception from any bridge ends the loop, so bridges later in the list
	 * miss that message.
	 */
	@SuppressWarnings("unused")
	public static void sendMsgToWebView(String strId, String strMsg) {
		ArrayList<ApiJsBridge> oApiJsBridgeList = m_oApiJsBridgeList;
		if (oApiJsBridgeList != null && strMsg != null) {
			try {
				for (int i = 0; i < oApiJsBridgeList.size(); i++) {
					ApiJsBridge oApiJsBridge = oApiJsBridgeList.get(i);
					boolean bNeedToSend = false;
					if (oApiJsBridge != null) {
						bNeedToSend = false;
						WebView oWebView = oApiJsBridge.m_oWebView;
						if (oWebView != null) {
							if (strId != null) {
								WidgetEntity oWidgetEntity = oApiJsBridge.m_oWidgetEntity;
								if (oWidgetEntity != null) {
									String strUuid = oWidgetEntity
											.getStrUuid();
									if (strId.equals(strUuid)) {
										bNeedToSend = true;
									}
								}
							} else {
								bNeedToSend = true;
							}
							if (bNeedToSend) {
								oWebView.loadUrl(strMsg);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		oApiJsBridgeList = null;
	}

	/**
	 * Removes the bridge from the static list first so broadcasts stop reaching it, then
	 * unregisters receivers, stops the call listener and media, and detaches the focus listener,
	 * each guarded by its own try. Fields are nulled last, which turns later calls such as
	 * onWidgetPause into no-ops, and a second close finds nothing left to release.
	 */
	public void close() {
		m_oApiJsBridgeList.remove(this);

		Activity oActivity = m_oActivity;
		if (oActivity != null) {
			mServiceReceiver oSmsSendReceiver = m_oSmsSendReceiver;
			if (oSmsSendReceiver != null) {
				try {
					oActivity.unregisterReceiver(oSmsSendReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			mServiceReceiver oSmsDeliveredReceiver = m_oSmsDeliveredReceiver;
			if (oSmsDeliveredReceiver != null) {
				try {
					oActivity.unregisterReceiver(oSmsDeliveredReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			SMSreceiver oSMSreceiver = m_oSMSreceiver;
			if (oSMSreceiver != null) {
				try {
					oActivity.unregisterReceiver(oSMSreceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			AlertReceiver oCALEVENTreceiver = m_oCALEVENTreceiver;
			if (oCALEVENTreceiver != null) {
				try {
					oActivity.unregisterReceiver(oCALEVENTreceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// LISTEN_NONE stops call state callbacks to this listener, so MyphoneCallListener no
		// longer reports calls for this bridge.
		if (m_oTelephonyManager != null && m_oPhoneCallListener != null) {
			try {
				Logger.debug("m_oTelephonyJS", this + "   m_oTelephonyJS e = "
						+ m_oTelephonyJS);
				m_oTelephonyManager.listen(m_oPhoneCallListener,
						PhoneStateListener.LISTEN_NONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// stop and release have separate tries so the player is still released when stop throws.
		if (m_oAudioPlayer != null) {
			try {
				m_oAudioPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				m_oAudioPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (m_oSoundPool != null) {
			try {
				m_oSoundPool.DestoryAPI();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (m_oVideoPlayer != null) {
			try {
				m_oVideoPlayer.stopVideo(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The camera is destroyed before its media recorder is released; both share one try, so if
		// destroyCamera throws the recorder release is skipped.
		if (m_oCamera != null) {
			try {

				m_oCamera.destroyCamera();
				m_oCamera.releaseMediaRecorder();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		WebView oWebView = m_oWebView;
		if (oWebView != null) {
			try {
				// Removing the listener before m_oNeusoftWidget is nulled below keeps focus events
				// arriving after close from reaching the cleared field.
				oWebView.setOnFocusChangeListener(null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		m_oActivity = null;
		m_oWebView = null;
		m_oWidgetEntity = null;
		m_oNeusoftWidget = null;

		m_oDevice = null;
		m_oWidgetManager = null;
		m_oPhoneCallListener = null;
		m_oTelephonyManager = null;
		m_oTelephonyJS = null;
		m_oVideoPlayer = null;
		m_oCamera = null;
		m_oAudioPlayer = null;
		m_oSoundPool = null;
		m_oMultimedia = null;

		m_oSmsSendReceiver = null;
		m_oSmsDeliveredReceiver = null;
		m_oSMSreceiver = null;
		m_oCALEVENTreceiver = null;
		m_oFocusListener = null;
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Keeps overlay views in the AbsoluteLayout found by m_iVideoViewId in place while the WebView
	 * scrolls. Video and camera surfaces are laid out at the coordinates stored on their objects,
	 * while the title view is moved against the scroll: scrolling t from 0 to 30 gives deltaY 30,
	 * so a title whose top is 100 moves to 70. Each view has its own try, so a missing player,
	 * camera or layout skips only that view, and such exceptions are dropped silently.
	 */
	public void onWidgetScrollChanged(int l, int t, int oldl, int oldt) {
		WebView oWebView = m_oWebView;
		if (oWebView != null) {
			AbsoluteLayout layout = (AbsoluteLayout) oWebView
					.findViewById(m_iVideoViewId);
			int x = 0;
			int y = 0;
			int width = 0;
			int height = 0;
			// Positive deltas mean the content scrolled right or down since the previous call.
			int deltaX = l - oldl;
			int deltaY = t - oldt;
			SurfaceView oVideoSurface = null;

			try {
				// here the parameters like mVideoWidth maybe cause exception,
				// need to catch
				oVideoSurface = m_oVideoPlayer.getSurfaceView();

				if (oVideoSurface != null) {
					x = m_oVideoPlayer.x;
					y = m_oVideoPlayer.y;
					width = m_oVideoPlayer.mVideoWidth;
					height = m_oVideoPlayer.mVideoHeight;
					layout.updateViewLayout(oVideoSurface,
							new AbsoluteLayout.LayoutParams(width, height, x, y));
				}
			} catch (Exception e) {

			}
			try {
				oVideoSurface = null;
				if (m_oCamera != null) {
					oVideoSurface = m_oCamera.getSurfaceView();
				}
				if (oVideoSurface != null) {
					x = m_oCamera.x;
					y = m_oCamera.y;
					width = m_oCamera.cameraWidth;
					height = m_oCamera.cameraHeight;
					layout.updateViewLayout(oVideoSurface,
							new AbsoluteLayout.LayoutParams(width, height, x, y));
				}
			} catch (Exception e) {

			}
			try {
				TextView oTitleView = (TextView) oWebView
						.findViewById(m_iTitleViewId);
				if (oTitleView != null) {
					x = oTitleView.getLeft();
					y = oTitleView.getTop();
					width = oTitleView.getWidth();
					height = oTitleView.getHeight();
					layout.updateViewLayout(oTitleView,
							new AbsoluteLayout.LayoutParams(width, height, x
									- deltaX, y - deltaY));
				}
			} catch (Exception e) {

			}
		}
	}

	public void onWidgetSizeChanged(int w, int h, int oldw, int oldh) {
	}

	/**
	 * Forwards pause to the widget callbacks first and then to the video player; both fields are
	 * null before init and after close, so the call then does nothing.
	 */
	public void onWidgetPause() {
		NeusoftWidget oNeusoftWidget = m_oNeusoftWidget;
		if (oNeusoftWidget != null) {
			oNeusoftWidget.onPause();
		}

		VideoPlayerJS oVideoPlayer = m_oVideoPlayer;
		if (oVideoPlayer != null) {
			oVideoPlayer.onWidgetPause();
		}
	}

	/**
	 * Mirrors onWidgetPause for resume, in the same order.
	 */
	public void onWidgetResume() {
		NeusoftWidget oNeusoftWidget = m_oNeusoftWidget;
		if (oNeusoftWidget != null) {
			oNeusoftWidget.onResume();
		}

		VideoPlayerJS oVideoPlayer = m_oVideoPlayer;
		if (oVideoPlayer != null) {
			oVideoPlayer.onWidgetResume();
		}
	}

	/**
	 * Creates the interface objects and exposes them under the names the injected script calls;
	 * the entity must be non-null because the sound pool is built from its installed folder.
	 */
	public void addApiJsInterface() {
		WebView oWebView = m_oWebView;
		Activity oActivity = m_oActivity;
		if (oWebView != null && oActivity != null) {
			m_oNeusoftWidget = new NeusoftWidget(this);
			oWebView.addJavascriptInterface(m_oNeusoftWidget, "NeusoftWidget");
			// The focus listener is installed only after m_oNeusoftWidget exists, because the
			// listener calls that object.
			oWebView.setOnFocusChangeListener(m_oFocusListener);

			m_oVideoPlayer = new VideoPlayerJS(this);
			oWebView.addJavascriptInterface(m_oVideoPlayer, "NeusoftVideoPlayer");

			m_oAudioPlayer = new AudioPlayerJS(this);
			oWebView.addJavascriptInterface(m_oAudioPlayer, "NeusoftAudioPlayer");

			m_oSoundPool = new SoundPoolJS(m_oActivity,
					m_oWidgetEntity.getStrInstalledFolder());
			// The SoundPool script functions call window.NeusoftSoundPool, so getInterfaceName has
			// to return that name for them to reach this object.
			oWebView.addJavascriptInterface(m_oSoundPool,
					m_oSoundPool.getInterfaceName());

			m_oMultimedia = new MultimediaJS(this);
			oWebView.addJavascriptInterface(m_oMultimedia, "NeusoftMultimedia");

		}
	}

	/**
	 * Injects five scripts through javascript: URLs in order: a Java list converter, the exception
	 * helpers, the Widget object, the media callbacks and the widget lifecycle callbacks. The
	 * functions look Widget up only when called, so throwException, defined before Widget exists,
	 * works once the object is in place.
	 */
	public void loadJavaScript() throws SecurityException,
			IllegalArgumentException, NoSuchFieldException,
			IllegalAccessException {
		WebView oWebView = m_oWebView;
		DeviceJS oDevice = m_oDevice;
		DeviceInfo oDeviceInfo = m_oDeviceInfo;
		WidgetEntity oWidgetEntity = m_oWidgetEntity;

		if (oWebView != null) {
			AccountInfo oAccountInfo = m_oAccountInfo;
			PowerInfo oPowerInfo = m_oPowerInfo;
			DeviceStateInfo oDeviceStateInfo = m_oDeviceStateInfo;
			ConfigJS ConfigJS = m_ConfigJS;
			DataNetworkInfo oDataNetworkInfo = m_oDataNetworkInfo;

			// 把Java列表转换成js数组
			String jSline1 = "function JavatoArray_Common(arraylist){var arraylength=arraylist.length();var commArray = new Array();for(i=0;i<arraylength;i++){commArray[i] = {};commArray[i] = new String(arraylist.get(i));}return commArray;}";
			// Builds a plain JavaScript array of strings from a Java list object exposed to the
			// page by calling its length() and get(i); an empty list gives an empty array. The
			// loop counter i is not declared with var, so it becomes a global.
			oWebView.loadUrl("javascript:" + jSline1);

			// 增加抛出异常的js
			String jSline4 = "function throwException(type,message){var m_exception = new Widget.Exception();m_exception.type = type;m_exception.message = message;throw m_exception;}";
			// Maps negative result codes of file operations to Widget exceptions: -6 raises
			// SECURITY, 0 raises UNKNOWN and the other codes from -1 to -13 raise
			// INVALID_PARAMETER with a message, so fileExceptionThrow(-4) throws INVALID_PARAMETER
			// with "File does not exist.". A code not listed, such as a positive one, returns
			// without throwing.
			oWebView.loadUrl("javascript:" + jSline4
					+ "function fileExceptionThrow(lastError){"
					+ "if(lastError == -2){throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'File is null.');}"
					+ "if(lastError == -4){throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'File does not exist.');}"
					+ "if(lastError == -8){throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'File path is not absolute path.');}"
					+ "if(lastError == -7){throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'File exists but is a directory.');}"
					+ "if(lastError == -6){throwException(Widget.ExceptionTypes.SECURITY,'Destination file exists.');}"
					+ "if(lastError == -1){throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'Failed to copy original file to destination path.');}"
					+ "if(lastError == -3){throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'Destination file already exists.');}"
					+ "if(lastError == -9){throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'Failed to delete original file after copy.');}"
					+ "if(lastError == -5){throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'Failed to delete original file after copy.');}"
					+ "if(lastError == -10){throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'Destination file\\'s parent dictionary does not exist.');}"
					+ "if(lastError == -11){throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'Original file path and destination file path are same.');}"
					+ "if(lastError == -12){throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'\"\\\\\" and \"*\" can not be contained in the file path.');}"
					+ "if(lastError == -13){throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'the file path is not absolute path, it should begin with \"/\".');}"
					+ "if(lastError == 0){throwException(Widget.ExceptionTypes.UNKNOWN,'Unknown error.');}}");

			// The UUID and installed folder are baked into the script as string constants when it
			// is injected. saveImage and deleteImage join folder and file name directly, so folder
			// "/w/" and name "a.png" give "/w/a.png", and setPreferenceForKey and preferenceForKey
			// pass this UUID as their first argument.
			String strUuid = m_oWidgetEntity.getStrUuid();
			Logger.info("ApiJsBridge", "wid----------------" + strUuid);
			// Global object name; the SoundPool checks and every callback below refer to Widget
			// literally, so changing only this value would leave them referring to an undefined
			// name.
			String jScheck3 = "Widget";
			String jSline3_a = "javascript:var "
					+ jScheck3
					+ " = {onFocus:'',onMaximize:'',onRestore:'',onWakeup:'',onPause:'',onResume:'',onImageSaved:'',"

					+ "getAbsolutePath:function(){return '"
					+ m_oWidgetEntity.getStrInstalledFolder()
					+ "';},"
					+ "getStrUuid:function(){return '"
					+ strUuid
					+ "';},"
					+ "setSensorData:function(widgetId,sensorData,strData){window.NeusoftWidget.setSensorData(widgetId,sensorData,strData);},"
					+ "saveImage:function(filename,base64Data){var path='"
					+ m_oWidgetEntity.getStrInstalledFolder()
					+ "'+filename;window.NeusoftWidget.saveImage(path,base64Data);},"
					+ "deleteImage:function(filename){var path='"
					+ m_oWidgetEntity.getStrInstalledFolder()
					+ "'+filename;var v=window.NeusoftWidget.deleteImage(path);return v;},"
					+ "close:function(){window.NeusoftWidget.close();},"
					+ "openURL:function(url){"
					+ "if(url.indexOf('http://') != 0)"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The url is invalid');"
					+ "window.NeusoftWidget.openURL(url);},"

					+ "setPreferenceForKey:function(preference,key){"
					+ "if(preference.length > 512)"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The preference is too long');"
					+ "if(key.length > 512)"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The key is too long');"
					+ "window.NeusoftWidget.setPreferenceForKey('"
					+ strUuid
					+ "',preference, key);},"
					+ "preferenceForKey:function(key){"
					+ "if(key.length > 512)"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The key is too long');"
					+ "var v = window.NeusoftWidget.preferenceForKey('"
					+ strUuid
					+ "',key);"
					+ "return v;"
					+ "},"
					+ "ExceptionTypes : {INVALID_PARAMETER:'invalid_parameter',SECURITY:'security',UNKNOWN:'unknown',UNSUPPORTED:'unsupported',},"
					+ "Exception:function(){this.type = '';this.message = '';}," 
					+ "Multimedia:{"
					+ "isAudioPlaying:false,isVideoPlaying:false,"
					+ "getVolume:function(){var volume=window.NeusoftMultimedia.getVolume();return volume;},"
					+ "stopAll:function(){window.NeusoftMultimedia.stopAll();},"
					+ "AudioPlayer:{"
					+ "onStateChange:'',"
					+ "getVolume:function(){var volume=window.NeusoftMultimedia.getVolume();return volume;},"
					+ "stopAll:function(){window.NeusoftMultimedia.stopAll();},"
					+ "open:function(path){"
					+ "if(arguments.length != 1 ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter number is wrong');"
					+ "}"
					+ "if( path == null || path == '' ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input url is null');"
					+ "}"
					+ "if( typeof(path) != 'string' ) {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter type is invalid');"
					+ "}"
					+ "if( path.length > 255){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input url is too long');"
					+ "}"
					+ "var filepath = path;"
					+ "if(path.indexOf('http://') != -1 || path.indexOf('rtsp://') != -1)"
					+ "var result = window.NeusoftAudioPlayer.open(filepath);"
					+ "else if(path.indexOf('file://') != -1 ) "
					+ "filepath = '/' + path.substr('file://'.length,path.length);"
					+ "else{"
					+ "var HtmlDir = window.location;"
					+ "var mindex = String(HtmlDir).lastIndexOf('/');"
					+ "var preDir = String(HtmlDir).substring(0,mindex);"
					+ "filepath = preDir + path;"
					+ "filepath =  '/' + filepath.substr('file://'.length,filepath.length);"
					+ "}"
					+ "var returnValue = window.NeusoftAudioPlayer.open(filepath);"
					
					+ "if(returnValue == -1 ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input url is invalid');"
					+ "}},"
		
					+ "pause:function(){"
					+ "window.NeusoftAudioPlayer.Pause();"
					+ "},"
					+ "play:function(times){"
					+ "if( arguments.length != 1 ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter number is wrong');"
					+ "}"
					+ "if( times == null || times == '' ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input repeatTimes is null');"
					+ "}"
					+ "if( typeof(times) != 'number' ) { throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter type is invalid');}"
					+ " if(isNaN(times) || times > 65535 || times < 0 ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input repeatTimes is invalid');"
					+ "}"
					+ "var returnValue = window.NeusoftAudioPlayer.play(times);"
					+ "if(returnValue == -1){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input url is invalid');"
					+ "}},"
					+ "release:function(){"
					+ "window.NeusoftAudioPlayer.release();"
					+ "},"
					+ "resume:function(){"
					+ "window.NeusoftAudioPlayer.resume();"
					+ "},"
					+ "stop:function(){"
					+ "window.NeusoftAudioPlayer.stop();"
					+ "}},"

					+ "SoundPool:{"
					+ "checkSoundID:function(soundID) {"
					+ "if(soundID == null || soundID === '' ) {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input soundID is null');"
					+ "}"
					+ "if(typeof(soundID) != 'number') {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter type is invalid');"
					+ "}"
					+ "},"
					+ "checkStreamID:function(streamID) {"
					+ "if(streamID == null || streamID === '' ) {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input streamID is null');"
					+ "}"
					+ "if(typeof(streamID) != 'number') {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter streamID type is invalid');"
					+ "}"
					+ "if(isNaN(streamID) || streamID == 0) {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input streamID is invalid');"
					+ "}"
					+ "},"
					// 加载函数

					+ "load:function(fileUrl) {"
					+ "if(arguments.length != 1){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter number is wrong');"
					+ "}"
					+ "if(fileUrl == null || fileUrl === ''){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input url is null');"
					+ "}"
					+ "if(typeof(fileUrl) != 'string'){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter type is invalid');"
					+ "}"
					+ "if(fileUrl.length > 255) {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input url is too long');"
					+ "}"
					+ "var isHttp = (fileUrl.indexOf('http://') != -1);"
					+ "var isRtsp = (fileUrl.indexOf('rtsp://') != -1);"
					+ "if(isHttp == true || isRtsp == true){"
					+ "throwException(Widget.ExceptionTypes.UNSUPPORTED,'The widget unsupport to this function');"
					+ "}"
					+ "var soundID = window.NeusoftSoundPool.load(fileUrl);"
					+ "if(soundID == 0){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The fileUrl is not exsit');"
					+ "}"
					+ "return soundID;"
					+ "},"
					// 以下加卸载函数
					+ "unload:function(soundID) {"
					+ "if(arguments.length != 1) {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter number is wrong');"
					+ "}"
					+ "Widget.Multimedia.SoundPool.checkSoundID(soundID);"
					+ "var ret = window.NeusoftSoundPool.unload(soundID, 0);"
					+ "if(ret == true) {"
					+ "}else{"
					+ "}"
					+ "return ret;"
					+ "},"

					+ "play:function(soundID, loopmode) {"
					+ "if(arguments.length != 2) {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter number is wrong');"
					+ "}"
					+ "Widget.Multimedia.SoundPool.checkSoundID(soundID);"
					+ "if(loopmode == null || loopmode === '' ) {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input loopmode is null');"
					+ "}"
					+ "if(typeof(loopmode) != 'number') {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter loopmode type is invalid');"
					+ "}"
					+ "if(isNaN(loopmode) || loopmode < -1) {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input repeatTimes is invalid');}"
				
					+ "var streamID = window.NeusoftSoundPool.play(soundID, loopmode);"
					+ "if(streamID == 0){"
					+ "}else{"
					+ "}"
					+ "return streamID;"
					+ "},"
					+ "release:function() {"
					+ "window.NeusoftSoundPool.DestoryAPI();"
					+ "},"
					+ "stop:function(streamID) {"
					+ "if(arguments.length != 1) {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter number is wrong');"
					+ "}"
					+ "Widget.Multimedia.SoundPool.checkStreamID(streamID);"
					+ "window.NeusoftSoundPool.stop(streamID, 0);" 
					+ "},},"

					+ "VideoPlayer:{"
					+ "onStateChange:'',"
					+ "setWindow:function(div){" 
					+ "if( arguments.length != 1 ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter number is wrong');"
					+ "}"
					+ "if( div == null || div == '' ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter is null');"
					+ "}"
					+ "\tif( !(div instanceof Object) ) { throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter type is invalid');}"
					
					+ "var width=div.clientWidth;"
					+ "var heigth=div.clientHeight;"
					+ "var pX=div.offsetLeft;"
					+ "var pY=div.offsetTop;"
					+ "window.NeusoftVideoPlayer.setWindow(pX,pY,width,heigth);"
					+ "},"
					+ "getVolume:function(){"
					+ "var volume=window.NeusoftMultimedia.getVolume();"
					+ "return volume;" 
					+ "},"
					+ "stopAll:function(){"
					+ "window.NeusoftMultimedia.stopAll();"
					+ "},"
					+ "open:function(path){"
					+ "if( arguments.length != 1 ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter number is wrong');"
					+ "}"
					+ "if( path == null || path == '' ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input url is null');"
					+ "}"
					+ "if( typeof(path) != 'string' ) {"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter type is invalid');"
					+ "}" 
					+ "if( path.length > 255){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input url is too long');"
					+ "}"
					+ "var filepath = path;"
					+ "if(path.indexOf('http://') != -1 || path.indexOf('rtsp://') != -1)"
					+ "var result = window.NeusoftVideoPlayer.open(filepath);"
					+ "else if(path.indexOf('file://') != -1){ filepath = '/' + path.substr('file://'.length,path.length);}"
					+ "else{"
					+ "var HtmlDir = window.location;"// loadURL方法的路径
					+ "var mindex = String(HtmlDir).lastIndexOf('/');"
					+ "var preDir = String(HtmlDir).substring(0,mindex);"
					+ "filepath = preDir + path;"
					+ "filepath =  '/' + filepath.substr('file://'.length,filepath.length);"
					+ "}"
					+ "var result = window.NeusoftVideoPlayer.open(filepath);"
					+ "if(result == -1)"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter type is invalid');"
					+ "},"
					+ "pause:function(){"
					+ "window.NeusoftVideoPlayer.Pause();"
					+ "},"
					+ "play:function(repeatTimes){"
					+ "if( arguments.length != 1 ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter number is wrong');"
					+ "}"
					+ "if( repeatTimes == null || repeatTimes == '' ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input repeatTimes is null');"
					+ "}"
					+ "if( typeof(repeatTimes) != 'number' ) { throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input parameter type is invalid');}"
					+ " if(isNaN(repeatTimes) || repeatTimes > 65535 || repeatTimes < 0 ){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input repeatTimes is invalid');"
					+ "}"
					+ "var returnValue = window.NeusoftVideoPlayer.play(repeatTimes);"
					+ "if(returnValue == -1){"
					+ "throwException(Widget.ExceptionTypes.INVALID_PARAMETER,'The input url is invalid');"
					+ "}"
					+ "},"
					+ "resume:function(){"
				
					+ "window.NeusoftVideoPlayer.resume();"
					+ "},"
					+ "stop:function(){"
				
					+ "window.NeusoftVideoPlayer.stop();" 
					+ "},"
					+ "setFullScreen:function(){"
					+ "window.NeusoftVideoPlayer.setFullScreen();"
			
					+ "}"
					+ "},";

			// close the Multimedia and Widget objects
			oWebView.loadUrl(jSline3_a + "}," + "}");

			// audioplayercallback sets isAudioPlaying only for the state 'Playing' with a capital
			// P, while videoplayercallback compares against lowercase 'playing'; any other state
			// clears the flag. Each then calls the page's onStateChange only if it is a function,
			// and onProgressChanged, which the Widget literal does not predeclare, is called only
			// if the page defines it.
			String jSline3_b = "javascript:"

					+ "function audioplayercallback(state){"
					+ "if(state == 'Playing'){Widget.Multimedia.isAudioPlaying = true}else{Widget.Multimedia.isAudioPlaying = false}"
					+ "var a=Widget.Multimedia.AudioPlayer.onStateChange;"+ "if(typeof(a)=='function'){a(state);}"
					+ "}"
					+ "function videoplayercallback(state){"
					+ "if(state == 'playing'){Widget.Multimedia.isVideoPlaying = true}else{Widget.Multimedia.isVideoPlaying = false}"
					+ "var a=Widget.Multimedia.VideoPlayer.onStateChange;"+ "if(typeof(a)=='function'){a(state);}"
					+ "}"
					+ "function videoplayerProgressChanged(percent){"
					+ "var a = Widget.Multimedia.VideoPlayer.onProgressChanged;"
					+ "if(typeof(a)=='function'){a(percent);}" + "}";

			// Each loadUrl runs as its own script; the functions it defines become globals that
			// later javascript: URLs, such as those sent by sendMsgToWebView, can call.
			oWebView.loadUrl(jSline3_b);

			// widget状态改变的回调函数
			String jSline3_c = "javascript:"
					+ "function widgetFocusCallback(){"
					+ "var a = Widget.onFocus;"
					+ "if(typeof(a)=='function'){a();}"
					+ "}"
					+ "function widgetRestoreCallback(){"
					+ "var a = Widget.onRestore;"
					+ "if(typeof(a)=='function'){a();}"
					+ "}"
					+ "function widgetMaximizeCallback(){"
					+ "var a = Widget.onMaximize;"
					+ "if(typeof(a)=='function'){ a();}"
					+ "}"
					+ "function widgetOnWakeupCallback(){"
					+ "var a = Widget.onWakeup;"
					+ "if(typeof(a)=='function'){a();}"
					+ "}"
					+ "function widgetPauseCallback(){"
					+ "var a = Widget.onPause;"
					+ "if(typeof(a)=='function'){a();}"
					+ "}"
					+ "function widgetResumeCallback(){"
					+ "var a = Widget.onResume;"+"if(typeof(a)=='function'){a();}"
					+ "}"
					+ "function widgetImageSavedCallback(saved){"
					+ "var a = Widget.onImageSaved;"+ "if(typeof(a)=='function'){a(saved);}"
					+ "}"
					+ "function widgetOnSleepCallback(){"
					+ "var a = Widget.OnSleep;"+ "if(typeof(a)=='function'){a();}" + "}";

			// Each lifecycle callback reads its handler from Widget when invoked and calls it only
			// if it is a function; widgetOnSleepCallback reads Widget.OnSleep with a capital O,
			// which the literal does not predeclare, so it runs only if the page sets that exact
			// name.
			oWebView.loadUrl(jSline3_c);
		}

	}

	public void loadJavaScript1() {
		
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			// Returning false leaves alert handling to the WebView's default behaviour.
			return false;
		}
	}

	// 通话监示的类
	public class MyphoneCallListener extends PhoneStateListener {
		/**
		 * Turns Android call states into call record events using the previous state: RINGING then
		 * IDLE reports MISSED, IDLE then OFFHOOK reports OUTGOING, and RINGING then OFFHOOK
		 * reports RECEIVED and calls onCallStateChange(1). OFFHOOK then IDLE only resets the state
		 * to 0, so an answered incoming call, seen as RINGING, OFFHOOK, IDLE, yields a single
		 * RECEIVED event.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// While this bridge has no TelephonyJS, events are only logged and the previous state
			// is left unchanged, so transitions seen during that time are not remembered.
			if (m_oTelephonyJS == null) {
				Logger.debug("m_oTelephonyJS", ApiJsBridge.this
						+ "   m_oTelephonyJS is null   ");
			} else {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// A ring that ends without going off hook counts as missed.
					if (m_iPrecallstate == 1) {
						Logger.debug(TAG, "missed  " + incomingNumber);
						Logger.debug("m_oTelephonyJS", ApiJsBridge.this
								+ "   m_oTelephonyJS m=   "
								+ String.valueOf(m_oTelephonyJS));
						m_oTelephonyJS.onCallEvent1(
								"Widget.Telephony.CallRecordTypes.MISSED",
								incomingNumber);
					}
					m_iPrecallstate = 0;

					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Going off hook straight from idle means the call was placed from this
					// device.
					if (m_iPrecallstate == 0) {
						Logger.debug(TAG, "outgoing  " + incomingNumber);
						Logger.debug("m_oTelephonyJS", ApiJsBridge.this
								+ "   m_oTelephonyJS =   "
								+ String.valueOf(m_oTelephonyJS));
						m_oTelephonyJS.onCallEvent1(
								"Widget.Telephony.CallRecordTypes.OUTGOING",
								incomingNumber);

					} else if (m_iPrecallstate == 1) {
						// Timing starts only for answered incoming calls, not for outgoing ones.
						TelephonyJS.onCallStateChange(1);// 设置接听后开始计时

						Logger.debug(TAG, "received  " + incomingNumber);
						m_oTelephonyJS.onCallEvent1(
								"Widget.Telephony.CallRecordTypes.RECEIVED",
								incomingNumber);
					}
					m_iPrecallstate = 2;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					// Ringing only records the state; which event is reported is decided by the
					// next transition.
					m_iPrecallstate = 1;

					break;

				default:
					break;
				}
			}
		}
	}
}
