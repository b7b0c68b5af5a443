/*
 * Passes its Handler to ContentObserver and adds no behaviour of its own.
 */
package com.BriraRio.downloadmanager;

import android.database.ContentObserver;
import android.os.Handler;

public class DownloadObserver extends ContentObserver {

    public DownloadObserver(Handler handler) {
        super(handler);
    }
}
