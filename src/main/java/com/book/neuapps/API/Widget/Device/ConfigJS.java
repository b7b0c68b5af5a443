/*
 * Exposes ringer and notification volume, ringer vibration, ringtone, audio-media lookup and
 * wallpaper controls to WebView JavaScript through @JavascriptInterface methods, backed by
 * AudioManager and content providers reached via Dummy.context. Volumes are converted between each
 * stream's device range and a 0–10 scale, using the maxima the constructor reads once. The
 * constructor also registers a broadcast receiver. When the ring or notification volume or the
 * ringer vibrate setting changes, the receiver recomputes the cached public fields and pushes them
 * to the page by calling named JavaScript callbacks through ApiJsBridge. generateInstance lazily
 * builds one shared object, so repeated calls from the page do not register more receivers.
 */
package com.book.neuapps.API.Widget.Device;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.neuapps.API.common.Dummy;
import com.book.utils.Logger;

import java.io.IOException;

public class ConfigJS {
	
	/**
	 * Set on the first generateInstance call and returned on every later call.
	 */
	private static ConfigJS instance = null;
	static final String TAG = "ConfigJS";
	
	/**
	 * Field initializers run before the constructor body, so Dummy.context must already be set
	 * when ConfigJS is first created; the constructor's max-volume reads use this manager.
	 */
	AudioManager audioManager = (AudioManager)Dummy.context.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * Both volumes are cached on the 0–10 scale and are rewritten by the getters and by the
	 * receiver.
	 */
	public int ringtoneVolume;
	public int msgRingtoneVolume;
	/**
	 * Holds "ON" or "OFF", or null until first computed; the receiver compares against the
	 * previous value so it sends a callback only on a change.
	 */
	public String vibrationSetting;
	/**
	 * Device maxima read once in the constructor and used as divisors and multipliers for every
	 * 0–10 conversion.
	 */
	public int maxRingVolume;
	public int maxMsgVolume;
	
	private IntentFilter mVolumeAndVibrateSettingChangedIntent;
	private BroadcastReceiver mVolumeAndVibrateSettingChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.error(TAG, "onReceive");
			// The volume action is matched by its raw string. type stays -1 when the stream extra
			// is absent, so neither stream branch runs.
			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
				int type = -1;
				if (intent.hasExtra("android.media.EXTRA_VOLUME_STREAM_TYPE")) {
					type = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
				}
				if (type == AudioManager.STREAM_RING) {
					// In vibrate-only-when-silent mode, the effective vibration follows the ring
					// volume: a volume of 0 reports "ON". The state is therefore re-sent together
					// with the ring volume.
					if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
						if (audioManager.getStreamVolume(type) == 0) {
							vibrationSetting = "ON";
						} else {
							vibrationSetting = "OFF";
						}
						ApiJsBridge.sendMsgToWebView(null, "javascript:vibrateStateCallback(\'"+  vibrationSetting  +"\')");
					}
					// Integer scaling truncates: a stream volume of 5 with a maximum of 7 gives
					// 50/7 = 7.
					ringtoneVolume = audioManager.getStreamVolume(type) * 10 / maxRingVolume;
					ApiJsBridge.sendMsgToWebView(null, "javascript:ringtoneVolumeCallBack(\'"+  ringtoneVolume  +"\')");
				} else if (type == AudioManager.STREAM_NOTIFICATION) {
					// Same truncating scale as the ring stream, but based on maxMsgVolume.
					msgRingtoneVolume = audioManager.getStreamVolume(type) * 10 / maxMsgVolume;
					ApiJsBridge.sendMsgToWebView(null, "javascript:msgRingToneVolumeCallBack(\'"+  msgRingtoneVolume  +"\')");
				}
			}
			if (intent.getAction().equals(AudioManager.VIBRATE_SETTING_CHANGED_ACTION)) {
				if (intent.hasExtra(AudioManager.EXTRA_VIBRATE_TYPE)) {
					int type = intent.getIntExtra(AudioManager.EXTRA_VIBRATE_TYPE, -1);
					if (type == AudioManager.VIBRATE_TYPE_RINGER) {
						// The old value is kept because getVibrationSetting overwrites the field.
						// The callback fires when the value changed or when no value was known yet
						// (s is null).
						String s = vibrationSetting;
						getVibrationSetting();
						if (s == null || !s.equals(vibrationSetting)) {
							ApiJsBridge.sendMsgToWebView(null, "javascript:vibrateStateCallback(\'"+  vibrationSetting  +"\')");
						}
					}
				}
			}
		}
	}; 
 
	public ConfigJS() {
		 ringtoneVolume = 0;
		 msgRingtoneVolume = 0;
		 maxRingVolume = getRingMaxVolume();
		 maxMsgVolume = getMsgMaxVolume();
		 vibrationSetting = null;
		 mVolumeAndVibrateSettingChangedIntent = new IntentFilter();  
		 mVolumeAndVibrateSettingChangedIntent.addAction("android.media.VOLUME_CHANGED_ACTION");
		 mVolumeAndVibrateSettingChangedIntent.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
		 // Broadcasts are delivered from this point on, so the callbacks can reach the page as
		 // soon as the first instance exists.
		 Dummy.context.registerReceiver(mVolumeAndVibrateSettingChangedReceiver, mVolumeAndVibrateSettingChangedIntent);
	}
	


	@JavascriptInterface
	 public static ConfigJS generateInstance() {
		 if (instance == null) {
			 instance = new ConfigJS();
		 }
		 return instance;
	}
	
	@JavascriptInterface
	public void setMsgRingtoneVolume(int volume) {
		// Reverse scaling with the flags set to 0. With a maximum of 7, volume 5 sets 35/10 = 3.
		// Reading that back gives 30/7 = 4, so a round trip can differ by one step.
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, maxMsgVolume * volume / 10, 0);
	}
	
	@JavascriptInterface
	public int getRingtoneVolume() {
		// Reads the live stream volume on every call and refreshes the cached field before scaling
		// it to 0–10.
		ringtoneVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		ringtoneVolume = ringtoneVolume * 10 / maxRingVolume;
		Logger.error(TAG, "ringtoneVolume = " + ringtoneVolume);
		return ringtoneVolume;
	}
	
	@JavascriptInterface
	public void setRingtoneVolume(int volume) {
		audioManager.setStreamVolume(AudioManager.STREAM_RING, maxRingVolume * volume / 10, 0);
	}
	
	@JavascriptInterface
	public String getVibrationSetting() {
		// Maps the ringer vibrate setting to "ON" or "OFF". For any other setting value, the
		// previously cached string (possibly null) is returned unchanged.
		int setting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		if (setting == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
			if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
				vibrationSetting = "ON";
			} else {
				vibrationSetting = "OFF";
			}
			
		} else if (setting == AudioManager.VIBRATE_SETTING_OFF) {
			vibrationSetting = "OFF";
		} else if (setting == AudioManager.VIBRATE_SETTING_ON) {
			vibrationSetting = "ON";
		}
		return vibrationSetting;
	}
	
	@JavascriptInterface
	public void setVibrationSetting(int state) {
		// state is passed straight through as an AudioManager vibrate-setting value for the
		// ringer.
		audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, state);
	}
	
	@JavascriptInterface
	public void setRingtone(String id, int type) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		Cursor cursor = Dummy.context.getContentResolver().query(uri, new String[]{ContactsContract.Profile._ID}, null, null, null);
		if (cursor.getCount() == 0) {
			Logger.error(TAG, "no such contact");
			return;
		}
	}
	
	@JavascriptInterface
	public String checkContactId(String id) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		ContentResolver content = Dummy.context.getContentResolver();
		Cursor cursor = content.query(uri, new String[]{ContactsContract.Profile._ID}, null, null, null);
		// Logs every contact _ID before the filtered lookup; the logging does not affect the
		// result.
		if (cursor.moveToFirst()) {
			do {
				Logger.error(TAG, " \n" + cursor.getLong(cursor.getColumnIndex(ContactsContract.Profile._ID)));
			}while (cursor.moveToNext());
		}
		// Second query filtered on _ID = id. It returns "No such id" when nothing matches and "OK"
		// otherwise.
		cursor = content.query(uri, new String[] { ContactsContract.Profile._ID }, ContactsContract.Profile._ID + "=?", new String[] { id }, null);
		if (cursor.getCount() == 0) {
			Logger.error(TAG, "no such contact");
			return "No such id";
		}
		return "OK";
	}
	
	@JavascriptInterface
	public String getContentUri(String path) {
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		java.io.File file = new java.io.File(path);
		if (!file.exists() || file.isDirectory()) {
			return "File not found";
		}
		Uri uri = null;
		// Picks the MediaStore audio table that matches the path, then looks up the row whose DATA
		// column equals the path.
		uri = MediaStore.Audio.Media.getContentUriForPath(path);
		Cursor cursor = Dummy.context.getContentResolver().query(uri, new String[] { MediaStore.Audio.Media._ID },
	                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
		Uri contentUri;
		// Only the first matching row is used. Its id is appended to the table URI, for example to
		// give a URI ending in /42 for id 42.
		if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            contentUri = ContentUris.withAppendedId(uri, id);
            // the id is not a playable media
            MediaPlayer mp = MediaPlayer.create(Dummy.context, contentUri);
            // MediaPlayer.create returns null when the URI cannot be prepared for playback. The
            // player serves only as a probe and is released right away.
            if (mp == null) {
            	cursor.close();
                return "Bad media";
            }
            mp.release();
        } else {
            cursor.close();
            return "No such media in database";
        }
		// On success returns the content URI string. Otherwise returns one of "File not found",
		// "Bad media" or "No such media in database".
		return contentUri.toString();
	}
	
	@JavascriptInterface
	public void setDefaultRingtone(String uri) {
		Logger.info(TAG, "devuser_setDefaultRingtone|Enter");
		// Uri.parse accepts the string as given, typically a URI returned by getContentUri, and
		// makes it the system default ringtone.
		RingtoneManager.setActualDefaultRingtoneUri(
                Dummy.context, RingtoneManager.TYPE_RINGTONE, Uri.parse(uri));
		Logger.info(TAG, "devuser_setDefaultRingtone|leave");
	}
	
	@JavascriptInterface
	public int getMsgRingtoneVolume() {
		msgRingtoneVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		msgRingtoneVolume = msgRingtoneVolume * 10 / maxMsgVolume;
		Logger.error(TAG, "msgRingtoneVolume = " + msgRingtoneVolume);
		return msgRingtoneVolume;
	}
	
	@JavascriptInterface
	public int getRingMaxVolume(){
		// Raw device maxima; not scaled.
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	}
	
	@JavascriptInterface
	public int getMsgMaxVolume() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
	}
	
	@JavascriptInterface
	public boolean setAsWallpaper(String path) {
		Logger.info(TAG, "enter setAsWallpaper");
		WallpaperManager manager = WallpaperManager.getInstance(Dummy.context);
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		// decodeFile yields null for a missing or undecodable file, which leads to a false return
		// without touching the wallpaper.
		Bitmap bm = BitmapFactory.decodeFile(path);
		Logger.info(TAG, "bm = " + bm);
		if (bm != null) {
			try {
				// Returns true only when setBitmap completes. An IOException is printed and the
				// method falls through to return false.
				manager.setBitmap(bm);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Logger.info(TAG, "leave setAsWallpaper");
		return false;
	}
	
	@Override
	protected void finalize() {
		Dummy.context.registerReceiver(mVolumeAndVibrateSettingChangedReceiver, mVolumeAndVibrateSettingChangedIntent);
	}
}
