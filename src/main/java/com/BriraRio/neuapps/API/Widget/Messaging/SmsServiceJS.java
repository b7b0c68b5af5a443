/*
 * Sends SMS through the platform SmsManager for the web layer and declares folder and message
 * methods, most of which return null, zero, false or nothing. send validates recipients and body,
 * then either sends a short body once per recipient or splits a longer one into parts. For each
 * send it asks the system to broadcast a sent-result intent, which a receiver registered for that
 * action can turn into a callback. getInstance keeps the first context it is given for all later
 * sends.
 */
package com.BriraRio.neuapps.API.Widget.Messaging;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.LiveFolders;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.book.utils.Logger;

import java.util.ArrayList;

public class SmsServiceJS extends Activity {
	
	public final static String SMS_SENT_ACTION = "com.neusoft.API.SmsServiceJS.SMS_SENT";
	public final static String SMS_SENT_FAILED = "com.neusoft.API.SmsServiceJS.SMS_SENT_FAILED";
	public final static String SMS_URI_MIME_TYPE = "com.neusoft.API.smsservicejs/smssent";
	private static final String TAG = "SmsServiceJS";
	private static SmsServiceJS sInstance;
	private Context mContext;

	/**
	 * The stored context is what send uses to create the PendingIntent and show Toasts.
	 */
	public SmsServiceJS(Context context) {
		mContext = context;
	}

	/**
	 * Created on the first call only, so later context arguments are ignored.
	 */
	public static SmsServiceJS getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SmsServiceJS(context);
		}
		return sInstance;
	}

	
	
	public boolean createFolder(String name) {
		Uri uri = Uri.parse("content://sms/liveFolder");
		if ((name == null) || (name.length() == 0)) {
			Logger.d("SmsServiceJS","folder name not specified, aborting creating folder");
			return false;
		}
		// folder name can not contain '"' 
		if (name.contains("\"")) {
			if(name.contains("\\"))
			{Logger.d("SmsServiceJS","folder name can not contains '\"' or '\\'");
			}
			return false;
		}
		
		Intent i = new Intent();
		i.setData(uri);
		i.putExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME, name);
		i.putExtra(LiveFolders.EXTRA_LIVE_FOLDER_DISPLAY_MODE,LiveFolders.DISPLAY_MODE_LIST);
		
		String folderName = name;
		Logger.d("SmsServiceJS","Create Folder: " + folderName + " succeeded");
		return true;
	}

	/**
	 * Returns false on every path, including for a valid name. The quote branch exits early only
	 * when the name holds both a quote and a backslash.
	 */
	public boolean deleteFolder(String name) {
		if ((name == null) || (name.length() == 0)) {
			Logger.d("SmsServiceJS","folder name is not");
			return false;
		}
		// folder name can not contain '"' 
		if (name.contains("\"")) {
			if(name.contains("\\"))
			{Logger.d("SmsServiceJS","folder name can not contains '\"' or '\\'");
			return false;
			}
		}
		return false;
	}

	public Message getMessage(String folderName, int index) {
		return null;
	}

	/**
	 * Functionality of send sms message. sms.send
	 * This method can send message to one addressee or to several addressees
	 * @param recipients,the addressee's address of this sms
	 * @param body,the text that this sms contains
	 * @param subject,the subject of this sms 
	 */
	public void send(ArrayList<String> recipients, String body,
			String subject, int intentType) {

		// An empty recipient list or body is logged and returns before anything is sent, so no
		// result broadcast follows.
		if (recipients == null || recipients.size() == 0) {
			Logger.log("SmsServiceJS", "destination address is null");
			return;
		}
		if (body == null || body.length() == 0) {
			Logger.log("SmsServiceJS", "messageBody is null");
			return;
		}
		SmsManager smsManager = SmsManager.getDefault();
		// With request code and flags of 0, every send shares one PendingIntent. Its action is the
		// same string as SMS_URI_MIME_TYPE, not SMS_SENT_ACTION, so a result receiver must
		// register for that string. One broadcast fires per part per recipient.
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent("com.neusoft.API.smsservicejs/smssent"), 0);
		// 70 characters is the single-segment limit for UCS-2 encoded SMS. Bodies up to that
		// length go out as one sendTextMessage per recipient.
		if (body.length() <= 70) {
			for (int i = 0; i < recipients.size(); i++) {
				try {
					smsManager.sendTextMessage(recipients.get(i), null, body, sentPI, null);
				} catch (IllegalArgumentException e) {
					Toast.makeText(mContext, "message Address or text can not empty", Toast.LENGTH_SHORT).show();
					Logger.d(TAG, "message Address or text is empty");
					// Stops sending to the remaining recipients after the first failure.
					break;
				} catch (StringIndexOutOfBoundsException e) {
					Logger.d(TAG, "address format is not correct");
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		} else {
			// divideMessage splits the body by the segment size of its encoding, and each part is
			// then passed to sendTextMessage on its own.
			ArrayList<String> smsList = smsManager.divideMessage(body);
			// Calls run part by part: with parts P1, P2 and recipients A, B the order is P1 to A,
			// P1 to B, P2 to A, P2 to B.
			for (int j = 0; j < smsList.size(); j++) {
				for (int i = 0; i < recipients.size(); i++) {
					try {
						smsManager.sendTextMessage(recipients.get(i), null, smsList.get(j), sentPI, null);
					} catch (IllegalArgumentException e) {
						Toast.makeText(mContext, "message Address or text can not empty", Toast.LENGTH_SHORT).show();
						Logger.d(TAG, "message Address or text is empty");
						// This break only leaves the recipient loop. The next part is still tried
						// for every recipient, starting again from the first.
						break;
					} catch (StringIndexOutOfBoundsException e) {
						Logger.d(TAG, "address format is not correct");
						break;
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}
		// Logged whether or not any send above failed.
		Logger.d(TAG, "Sms has been send out ");
	}

	public void deleteMessage(String name, String msgId) {
		
	}

	public void deleteAllMessage(String name) {

	}

	public void moveToFolder(String name, Message message) {
		
	}

	public void copyToFolder(Message message, String name) {
		
	}

	/**
	 * Returns 0 for every folder and flag.
	 */
	public int getCount(String folderName, boolean unreadOnly) {
		    int result = 0;
		return result;
	}

	public void findMessage(String folderName, String keyTo_WhomOrKeyAbout,Message message, int startIndex, int endIndex) {
		return;
		
	}

	public ArrayList getFolderNames() {
		return null;
	}

	public class FindSMSThread extends Thread {

		
	}

    public boolean saveMessageToFolder(String name, Message msg) {
		return false;
	}
    
    /**
     * Column names of SMS rows, in the order a cursor queried with this array would expose them.
     */
    public static final String[] smsProjection = new String[]{
            "_id",
    		"address",
    		"subject",
    		"body",
    		"date",
            "type",
    		"read"
    };

	/**
	 * Returns null for any cursor.
	 */
	public static Message getMessageData(Cursor cursor) {
		return null;
	}
	
}
