package com.BriraRio.neuapps.API.Widget.Messaging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.LiveFolders;

import com.book.utils.Logger;

import java.util.ArrayList;

public class MmsServiceJS {

    public final static String MMS_RECEIVED_MIMETYPE = "vnd.android/mms";
    public final static String MMS_RECEIVED_ACTION = "android.intent.action.MMS_RECEIVED_ACTION";
    private static final String TAG = "MmsServiceJS";
    private static MmsServiceJS mInstance = null;
    public static ArrayList mSendingIdList = null;

    private MmsServiceJS(Context context) {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * context passed on later calls has no effect.
     */
    public static MmsServiceJS getInstance(Context context) {
        if (mInstance == null)
            mInstance = new MmsServiceJS(context);
        return mInstance;
    }

    /**
     * Returns false for a null or empty name and for any name containing a double quote. Any other
     * name returns true once the intent is built.
     */
    public boolean createFolder(String name) {
        Uri uri = Uri.parse("content://mms/liveFolder");
        if ((name == null) || (name.length() == 0)) {
            Logger.d(TAG, "folder name not specified, aborting creating folder");
            return false;
        }
        // folder name can not contain '"'
        if (name.contains("\"")) {
            // The log line appears only when the name holds both a quote and a backslash. A name
            // with a quote alone is rejected without logging.
            if (name.contains("\\")) {
                Logger.d(TAG, "folder name can not contains '\"' or '\\'");
            }
            return false;
        }

        Intent i = new Intent();
        i.setData(uri);
        i.putExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME, name);
        i.putExtra(LiveFolders.EXTRA_LIVE_FOLDER_DISPLAY_MODE, LiveFolders.DISPLAY_MODE_LIST);

        String folderName = name;
        Logger.d(TAG, "Create Folder: " + folderName + " succeeded");
        return true;
    }

    public void deleteFolder(String name) {

    }

    public Message getMessage(String folderName, int index) {
        return null;
    }

    public void sendMessage(Message message) {

    }

    public void deleteMessage(String folderName, String msgId) {

    }

    public void deleteAllMessage(String folderName) {

    }

    public void moveToFolder(String folderName, Message message) {

    }

    public void copyToFolder(String folderName, Message message) {

    }

    public int getMessageCount(String folderName, boolean unreadOnly) {
        return 0;

    }

    public ArrayList<String> getFolderNames() {
        return null;
    }

    /**
     * Column names of MMS message rows, in the order a cursor queried with this array would expose
     * them.
     */
    public static String[] MmsProjection = new String[]{
            "_id",
            "date",
            "rev_date",
            "msg_box",
            "m_id",
            "read",
            "ct_t",
            "ct_l",
            "security",
            "m_cls",
            "sub",
            "sub_cs",
            "pri",
            "m_size",
            "m_type",
            "folder_id"
    };

    /**
     * Column names of MMS part rows, used the same way as MmsProjection.
     */
    public static String[] MmsPartProjection = new String[]{
            "_id",
            "mid",
            "seq",
            "ct",
            "cid",
            "chset",
            "cl",
            "_data"
    };

    /**
     * Column names of MMS address rows, used the same way as MmsProjection.
     */
    public static String[] MmsAddrProjection = new String[]{
            "address",
            "contact_id",
            "msg_id",
            "charset",
            "type",
    };
}
