package com.BriraRio.neuapps.nems.widgetmanager.javajs;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.BriraRio.neuapps.nems.widgetmanager.event.JavaJsEvent;
import com.app.neuapps.nems.widgetmanager.thread.handlerImpl.JavaJsDownloadHandlerImpl;
import com.app.neuapps.nems.widgetmanager.thread.handlerImpl.JavaJsUploadHandlerImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The NEMS JavaScript object: widget actions (10001), file download (20001) and file upload (30001).
 */
public class JavaJsApi extends JavaJsBridge {

    public interface ICallback {
        int doJavaJsAction(JavaJsEvent oJavaJsEvent);
    }

    private ICallback m_oCallback = null;
    private final Map<Integer, JavaJsDownloadHandlerImpl> m_oDownloads = new HashMap<Integer, JavaJsDownloadHandlerImpl>();
    private final Map<Integer, JavaJsUploadHandlerImpl> m_oUploads = new HashMap<Integer, JavaJsUploadHandlerImpl>();

    public JavaJsApi(WebView oWebView, ICallback oCallback) {
        super(oWebView, "NemsJavaJsApi");
        m_oCallback = oCallback;
    }

    public void setCallback(ICallback oCallback) {
        m_oCallback = oCallback;
    }

    @Override
    public boolean close() {
        synchronized (this) {
            for (JavaJsDownloadHandlerImpl d : m_oDownloads.values()) {
                d.cancel();
            }
            for (JavaJsUploadHandlerImpl u : m_oUploads.values()) {
                u.cancel();
            }
            m_oDownloads.clear();
            m_oUploads.clear();
        }
        return super.close();
    }

    @JavascriptInterface
    @Override
    public String doJsAction(int JavaId, int JavaNam, int JavaAct, String JavaArg1, String JavaArg2, String JavaArg3) {
        switch (JavaNam) {
            case 10001: {
                ICallback oCallback = m_oCallback;
                if (oCallback == null) {
                    return "-1";
                }
                JavaJsEvent oEvent = new JavaJsEvent(0, 3, 0);
                oEvent.setObjectId(JavaId);
                oEvent.setObjectName(JavaNam);
                oEvent.setAction(JavaAct);
                oEvent.setStrArg(0, JavaArg1);
                oEvent.setStrArg(1, JavaArg2);
                oEvent.setStrArg(2, JavaArg3);
                int iRet = oCallback.doJavaJsAction(oEvent);
                return (oEvent.getStrRet() != null) ? oEvent.getStrRet() : String.valueOf(iRet);
            }
            case 20001:
                synchronized (this) {
                    JavaJsDownloadHandlerImpl d = m_oDownloads.remove(JavaId);
                    if (d != null) {
                        d.cancel();
                    }
                    if (JavaAct == 20002) {
                        d = new JavaJsDownloadHandlerImpl(JavaId, JavaNam, this);
                        if (d.init(JavaArg1, JavaArg2, null, null) && d.start()) {
                            m_oDownloads.put(JavaId, d);
                            return "0";
                        }
                        return "-1";
                    }
                }
                return "0";
            case 30001:
                synchronized (this) {
                    JavaJsUploadHandlerImpl u = m_oUploads.remove(JavaId);
                    if (u != null) {
                        u.cancel();
                    }
                    if (JavaAct == 30002) {
                        u = new JavaJsUploadHandlerImpl(JavaId, JavaNam, this);
                        if (u.init(JavaArg1, JavaArg2, JavaArg3, null) && u.start()) {
                            m_oUploads.put(JavaId, u);
                            return "0";
                        }
                        return "-1";
                    }
                }
                return "0";
            default:
                return "-1";
        }
    }

    public boolean setDownloadOnProgress(int objectId, int objectName, int percent) {
        return callJs(objectId, objectName, 20004, String.valueOf(percent), null, null);
    }

    public boolean setDownloadOnComplete(int objectId, int objectName, String localAddress) {
        synchronized (this) {
            m_oDownloads.remove(objectId);
        }
        return callJs(objectId, objectName, 20005, localAddress, null, null);
    }

    public boolean setDownloadOnFailed(int objectId, int objectName, int errno, String error) {
        synchronized (this) {
            m_oDownloads.remove(objectId);
        }
        return callJs(objectId, objectName, 20006, errno + ":" + error, null, null);
    }

    public boolean setUploadOnProgress(int objectId, int objectName, int percent) {
        return callJs(objectId, objectName, 30004, String.valueOf(percent), null, null);
    }

    public boolean setUploadOnComplete(int objectId, int objectName, String response) {
        synchronized (this) {
            m_oUploads.remove(objectId);
        }
        return callJs(objectId, objectName, 30005, response, null, null);
    }

    public boolean setUploadOnFailed(int objectId, int objectName, int errno, String error) {
        synchronized (this) {
            m_oUploads.remove(objectId);
        }
        return callJs(objectId, objectName, 30006, errno + ":" + error, null, null);
    }
}
