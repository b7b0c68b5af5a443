/*
 * Downloads one URL into a local file on a ThreadPool worker and reports progress, completion and
 * failure to a JavaJsApi. init stores the request and builds a JavaJsHandlerBase task whose hooks
 * do the work: onStart opens a temp file beside the target and the HTTP stream, onStep copies at
 * most one buffer per call, and onDone, onError, onCancel and onFinish report and release
 * resources. init must succeed before start has a task to run. Progress is 0 when the temp file
 * opens, 10 after the length check, 10 to 99 while receiving and 100 once the file is moved into
 * place.
 */
package com.app.neuapps.nems.widgetmanager.thread.handlerImpl;

import com.BriraRio.neuapps.nems.widgetmanager.common.util.FileUtils;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.HttpClientUtil;
import com.BriraRio.neuapps.nems.widgetmanager.javajs.JavaJsApi;
import com.app.neuapps.nems.widgetmanager.thread.ThreadPool;
import com.book.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class JavaJsDownloadHandlerImpl {
    private static final String TAG                     = "JavaJsDownloadHandlerImpl";
    private static final boolean LOG                    = false;
    
    private JavaJsApi m_oJavaJsApi                      = null;
    /**
     * Opaque identifiers handed back unchanged in every JavaJsApi callback; finish resets them to
     * 0.
     */
    private int m_iObjectId                             = 0;
    private int m_iObjectName                           = 0;
    
    private JavaJsHandlerBase m_oTaskBase               = null;
    private String m_sDownloadUrl                       = null;
    private Map<String, String> m_oDownloadHeader       = null;
    private ArrayList<BasicNameValuePair> m_oDownloadEntity
                                                        = null;
    private String m_sLocalAddress                      = null;
    /**
     * The last percentage sent. The value -1 means none has been sent yet, so onProgress never
     * filters out the first report of 0; init resets it for each new download.
     */
    private int m_iPercent                              = -1;
    
    public JavaJsDownloadHandlerImpl (int iObjectId, int iObjectName, JavaJsApi oJavaJsApi) {
        m_iObjectId                                     = iObjectId;
        m_iObjectName                                   = iObjectName;
        m_oJavaJsApi                                    = oJavaJsApi;
    }
    
    /**
     * Returns false for a null or empty URL or local path and leaves the current task as it was.
     * Otherwise it stores the request, flags any earlier task as cancelled and replaces it with a
     * new task that is built but not started.
     */
    public boolean init(final String sDownloadUrl, final String sLocalAddress
                            , final Map<String, String> oDownloadHeader
                            , final ArrayList<BasicNameValuePair> oDownloadEntity) {
        boolean bRet                                    = false;
        
        if(sDownloadUrl != null && sLocalAddress != null && sDownloadUrl.length() > 0 && sLocalAddress.length() > 0) {
            m_sDownloadUrl                              = sDownloadUrl;
            m_oDownloadHeader                           = oDownloadHeader;
            m_oDownloadEntity                           = oDownloadEntity;
            m_sLocalAddress                             = sLocalAddress;
            m_iPercent                                  = -1;
            
            // The old task must be flagged before m_oTaskBase is overwritten, because after that
            // cancel can no longer reach it.
            cancel();
            m_oTaskBase                                 = new JavaJsHandlerBase() {
                // These initialisers run while the task is constructed, after the fields above
                // were set, so the task keeps this request's values even if init is called again.
                // The URL and path come back as "" when unset; the header and entity are the
                // caller's own collections, held by reference.
                private String mHttpUrl                 = getDownloadUrl();
                private Map<String, String> mHttpHeader = getDownloadHeader();
                private ArrayList<BasicNameValuePair> mHttpEntity
                                                        = getDownloadEntity();
                private HttpClientUtil mHttpClient      = null;
                private InputStream mInputStream        = null;
                
                private String mLocalUrl                = getLocalAddress();
                private File mLocalFile                 = null;
                private FileOutputStream mOutputStream  = null;
                
                private int mTotalSum                   = 0;
                private int mReceiveSum                 = 0;
                private int mCurrentsum                 = 0;
                
                private byte[] mDataBuffer              = null;
                
                @Override
                protected int onStart() {
                    Logger.debug("DownloadTask", "DownloadTask|Start");
                    int iRet                            = 0;
                    
                    if(mLocalUrl != null && mHttpUrl != null 
                            && mLocalUrl.length() > 0 && mHttpUrl.length() > 0) {
                        try {
                            // The temp file goes in the target's parent directory so the final
                            // rename stays within one directory; a path with no parent directory
                            // falls back to the default temp directory. Any failure here is
                            // swallowed and leaves mOutputStream null.
                            mLocalFile                  = File.createTempFile("download.", ".tmp", new File(mLocalUrl).getParentFile());
                            mOutputStream               = new FileOutputStream(mLocalFile);
                        } catch (Exception e) {
                        }
                    }
                    
                    // The HTTP request is made only if the temp file opened; a failure here leaves
                    // mInputStream null, and onStart then returns -1.
                    if(mOutputStream != null) {
                        JavaJsDownloadHandlerImpl.this.onProgress(getObjectId(), getObjectName(), 0);
                        
                        try {
                            mHttpClient                 = new HttpClientUtil();
                            mInputStream                = mHttpClient.processGetInputStream(mHttpUrl, mHttpHeader, mHttpEntity);
                        } catch (Exception e) {
                        }
                    }
                    
                    if(mInputStream != null) {
                        int iFileLength             = mHttpClient.getContentLength();
                        
                        // The server must report a positive content length that passes
                        // FileUtils.vaildateDownloadSize; a length of 0 or less makes onStart
                        // return -1 instead of streaming without a total.
                        if(iFileLength > 0) {
                            if(FileUtils.vaildateDownloadSize(iFileLength)) {
                                mTotalSum           = iFileLength;
                                // Every onStep read reuses this one 10240-byte buffer.
                                mDataBuffer         = new byte[10240];
                            } else {
                                iRet                = -1;
                            }
                        } else {
                            iRet                    = -1;
                        }
                    } else {
                        iRet                        = -1;
                    }
                    
                    if(iRet == 0) {
                        JavaJsDownloadHandlerImpl.this.onProgress(getObjectId(), getObjectName(), 10);
                    } else {
                        if(getError() == null) {
                        }
                    }
                    
                    return iRet;
                }
                
                @Override
                protected int onStep() {
                    int iRet                            = 0;
                    boolean bReaded                     = false;
                    
                    if(mInputStream != null) {
                        try {
                            bReaded                     = true;
                            // Setting -2 before the read means that if read throws, mCurrentsum
                            // holds neither a stale count nor -1, so the end-of-stream branch
                            // below cannot run after a failed read.
                            mCurrentsum                 = -2;
                            mCurrentsum                 = mInputStream.read(mDataBuffer);
                        } catch (Exception e) {
                            iRet                        = -1;
                        }
                    }
                    
                    boolean bWrite2File                 = false;
                    try {
                        // A read of 0 bytes writes nothing; with bWrite2File false and mCurrentsum
                        // not -1, nothing is reported and the step returns 0.
                        if(bReaded && mCurrentsum > 0) {
                            // a failed write makes the step fail
                            try {
                                mOutputStream.write(mDataBuffer, 0, mCurrentsum);
                                mReceiveSum += mCurrentsum;
                                bWrite2File = true;
                            } catch (Exception e) {
                                iRet                    = -1;
                            }
                        }
                        
                        // Scales received bytes into 10 to 99: with mTotalSum 1000 and mReceiveSum
                        // 500, (500 * 90) / 1000 + 10 = 55. When the last chunk makes mReceiveSum
                        // equal to mTotalSum, no report is sent here; 100 follows at end of
                        // stream.
                        if(bWrite2File && mTotalSum > 0 && mReceiveSum < mTotalSum) {
                            JavaJsDownloadHandlerImpl.this.onProgress(getObjectId(), getObjectName(), ((mReceiveSum * 90) / mTotalSum) + 10);
                        } else if( -1 == mCurrentsum ) {
                            // At end of stream the download counts as complete only if exactly
                            // mTotalSum bytes arrived; the network check applies only when no
                            // total was recorded.
                            boolean bReceiveOk      = true;
                            
                            if (mTotalSum > 0) {
                                bReceiveOk          = (mReceiveSum == mTotalSum);
                            } else {
                                bReceiveOk          = ( -1 != HttpClientUtil.isNetAvailable(false) );
                            }
                            
                            if( bReceiveOk ) {
                                // close streams, move the temp file into place and mark the task done
                                closeStream();
                                mLocalFile.renameTo(new File(mLocalUrl));
                                // Clearing mLocalFile after the rename keeps later cleanup in
                                // onCancel or onError from deleting the moved file.
                                mLocalFile          = null;
                                JavaJsDownloadHandlerImpl.this.onProgress(getObjectId(), getObjectName(), 100);
                                
                                setDone(true);
                            } else {
                                iRet                    = -1;
                            }
                        }
                    } catch( Exception e ) {
                        iRet                            = -1;
                    }
                    
                    if(iRet != 0) {
                        if(getError() == null) {
                        }
                    }
                    
                    return iRet;
                }
                
                @Override
                protected int onCancel() {
                    // Closes both streams and deletes the partial temp file; the target path
                    // itself is not touched.
                    closeStream();
                    FileUtils.deleteFile(mLocalFile);
                    mLocalFile                          = null;
                    
                    return 0;
                }
                
                @Override
                protected int onDone() {
                    // getLocalAddress reads the outer object at call time, so it yields "" if
                    // finish has run since init.
                    JavaJsDownloadHandlerImpl.this.onComplete(getObjectId(), getObjectName(), getLocalAddress());
                    
                    return 0;
                }

                @Override
                protected int onError(int error, String errstr) {
                    // The failure is reported before cleanup, and the temp file is then deleted so
                    // no partial download remains.
                    JavaJsDownloadHandlerImpl.this.onFailed(getObjectId(), getObjectName(), error, errstr);
                    closeStream();
                    FileUtils.deleteFile(mLocalFile);
                    mLocalFile                          = null;

                    return 0;
                }
                
                @Override
                protected int onFinish() {
                    // Clearing here also empties the header map and entity list the caller passed
                    // to init, because the task holds those same objects.
                    if(mHttpHeader != null) {
                        mHttpHeader.clear();
                    }
                    if(mHttpEntity != null) {
                        mHttpEntity.clear();
                    }
                    
                    mHttpUrl                            = null;
                    mHttpHeader                         = null;
                    mHttpEntity                         = null;
                    
                    mHttpClient                         = null;
                    mInputStream                        = null;
                    
                    mLocalUrl                           = null;
                    mLocalFile                          = null;
                    mOutputStream                       = null;
                    
                    mTotalSum                           = 0;
                    mReceiveSum                         = 0;
                    mCurrentsum                         = 0;
                    
                    mDataBuffer                         = null;
                    
                    Logger.debug("DownloadTask", "DownloadTask|Finish");
                    return 0;
                }
                
                // Each close sits in its own try, so one failure does not stop the others from
                // being released; each field is then nulled, so a second call does nothing.
                private void closeStream() {
                    if(mOutputStream != null) {
                        try {
                            mOutputStream.flush();
                        } catch (Exception e) {
                        }
                        
                        try {
                            mOutputStream.close();
                        } catch (Exception e) {
                        }
                        mOutputStream           = null;
                    }
                    
                    if(mHttpClient != null) {
                        try {
                            mHttpClient.shutdown();
                        } catch (Exception e) {
                        }
                        mHttpClient             = null;
                    }
                    
                    if(mInputStream != null) {
                        try {
                            mInputStream.close();
                        } catch (Exception e) {
                        }
                        mInputStream            = null;
                    }
                }
            };
            
            bRet                                        = true;
        }
        
        return bRet;
    }
    
    /**
     * Returns true whenever a task exists. When every pool thread is busy, the download runs on
     * the calling thread before this method returns.
     */
    public boolean start() {
        boolean bRet                        = false;
        
        if(m_oTaskBase != null) {
            ThreadPool.getInstance().execute(m_oTaskBase);
            bRet                            = true;
        }
        
        return bRet;
    }
    
    /**
     * Only sets the task's cancel flag; this method itself closes nothing.
     */
    public void cancel() {
        if(m_oTaskBase != null) {
            m_oTaskBase.setCancel(true);
        }
    }
    
    public boolean isRunning() {
        boolean bRet                        = false;
        
        if(m_oTaskBase != null) {
            bRet                            = m_oTaskBase.isRunning();
        }
        
        return bRet;
    }
    
    /**
     * Flags the task as cancelled, empties the header and entity collections shared with the task
     * and the caller, and resets all fields. Afterwards a still-running task reports object id and
     * name as 0, and onProgress, onComplete and onFailed reach no JavaJsApi. init must be called
     * again before start can do anything.
     */
    public void finish() {
        if(m_oTaskBase != null) {
            m_oTaskBase.setCancel(true);
        }
        if(m_oDownloadHeader != null) {
            m_oDownloadHeader.clear();
        }
        if(m_oDownloadEntity != null) {
            m_oDownloadEntity.clear();
        }
        
        m_oJavaJsApi                            = null;
        m_iObjectId                             = 0;
        m_iObjectName                           = 0;
        
        m_oTaskBase                             = null;
        m_sDownloadUrl                          = null;
        m_oDownloadHeader                       = null;
        m_oDownloadEntity                       = null;
        m_sLocalAddress                         = null;
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
    
    private boolean onProgress(int iObjectId, int iObjectName, int iPercent) {
        boolean bRet                            = false;
        
        // Reports only when the percentage has changed: two steps that both compute 55 send one
        // report. Returns false for an unchanged value or when no JavaJsApi is set, and otherwise
        // returns the API's result.
        if(m_iPercent != iPercent) {
            m_iPercent                          = iPercent;
            if(m_oJavaJsApi != null) {
                bRet                            = m_oJavaJsApi.setDownloadOnProgress(iObjectId, iObjectName, iPercent);
            }
        }
        
        return bRet;
    }
    
    private boolean onComplete(int iObjectId, int iObjectName, String sLocalAddress) {
        boolean bRet                            = false;
        
        if(m_oJavaJsApi != null) {
            bRet                                = m_oJavaJsApi.setDownloadOnComplete(iObjectId, iObjectName, sLocalAddress);
        }
        
        return bRet;
    }
    
    private boolean onFailed(int iObjectId, int iObjectName, int iErrorCode, String sMsg) {
        // Unlike onProgress and onComplete, the default result is true when no JavaJsApi is set.
        boolean bRet                            = true;
        
        if(m_oJavaJsApi != null) {
            bRet                                = m_oJavaJsApi.setDownloadOnFailed(iObjectId, iObjectName, iErrorCode, sMsg);
        }
        
        return bRet;
    }
    
    public String getDownloadUrl() {
        // Returns "" rather than null when no URL is set, so callers always get a non-null string.
        String sUrl                             = "";
        
        if(m_sDownloadUrl != null) {
            sUrl                                = m_sDownloadUrl;
        }
        
        return sUrl;
    }
    
    public Map<String, String> getDownloadHeader() {
        return m_oDownloadHeader;
    }
    
    public ArrayList<BasicNameValuePair> getDownloadEntity() {
        return m_oDownloadEntity;
    }
    
    public String getLocalAddress() {
        String sAddress                             = "";
        
        if(m_sLocalAddress != null) {
            sAddress                                = m_sLocalAddress;
        }
        
        return sAddress;
    }
    
    public int getObjectId() {
        return m_iObjectId;
    }
    
    public int getObjectName() {
        return m_iObjectName;
    }
}
