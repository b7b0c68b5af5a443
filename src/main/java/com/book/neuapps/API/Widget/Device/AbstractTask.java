package com.book.neuapps.API.Widget.Device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the carrier (CSG) requests: builds a request body, parses the answer and reports to an observer handler.
 */
public abstract class AbstractTask {
    public static final int MSG_TASK_FINISHED = 1;

    protected Context mContext;
    protected Handler mObserver;
    protected int mErrorCode = 0;
    protected String mErrorMessage = null;

    public AbstractTask(Context context, Handler observer) {
        mContext = context;
        mObserver = observer;
    }

    protected abstract byte[] getRequestBody();

    protected abstract void parseResponseBody(byte[] responseBody) throws XmlPullParserException, IOException;

    public abstract void start();

    protected void setError(int errorCode, String message) {
        mErrorCode = errorCode;
        mErrorMessage = message;
    }

    protected void finishedCallback() {
        if (mObserver != null) {
            Message msg = mObserver.obtainMessage(MSG_TASK_FINISHED, mErrorCode, 0, this);
            mObserver.sendMessage(msg);
        }
    }
}
