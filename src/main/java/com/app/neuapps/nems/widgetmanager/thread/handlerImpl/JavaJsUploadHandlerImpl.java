/*
 * Uploads one local file as a streamed HTTP request body. Progress, the response or a failure is
 * reported back through a JavaJsApi, tagged with the object id and name given at construction.
 * init checks its arguments, cancels any earlier task and builds a JavaJsHandlerBase whose onStart
 * performs the whole upload; start hands that task to the ThreadPool singleton. Progress rises
 * from 10 to 90 while bytes are written and reaches 100 once a response arrives, and it never goes
 * down. finish cancels the task and drops every reference, after which callbacks to the API are
 * skipped.
 */
package com.app.neuapps.nems.widgetmanager.thread.handlerImpl;

import com.BriraRio.neuapps.nems.widgetmanager.common.util.HttpClientUtil;
import com.BriraRio.neuapps.nems.widgetmanager.javajs.JavaJsApi;
import com.app.neuapps.nems.widgetmanager.thread.ThreadPool;
import com.book.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;

public class JavaJsUploadHandlerImpl {
    private static final String TAG = "JavaJsUploadHandlerImpl";
    private static final boolean LOG = false;
    
    private JavaJsApi m_oJavaJsApi = null;
    private int m_iObjectId = 0;
    private int m_iObjectName = 0;
    private JavaJsHandlerBase m_oTaskBase = null;
    private String m_sUploadUrl = null;
    private Map<String, String> m_oUploadHeader = null;
    private String m_sLocalAddress = null;
    private String m_sMimiType = null;
    
    public JavaJsUploadHandlerImpl(int objectId, int objectName, JavaJsApi oJavaJsApi){
        m_iObjectId = objectId;
        m_iObjectName = objectName;
        m_oJavaJsApi = oJavaJsApi;
    }
    
    /**
     * Returns false and changes nothing unless the URL, local path and mime type are all non-null
     * and non-empty; the header map may be null and is stored by reference.
     */
    public boolean init(String uploadUrl, String localAddress, String mimiType, Map<String, String> uploadHeader){
        boolean bRet = false;
        if(false == bRet && null != uploadUrl && null != localAddress && null != mimiType && 0 < uploadUrl.length() && 0 < localAddress.length() && 0 < mimiType.length()){
            m_sUploadUrl = uploadUrl;
            m_oUploadHeader = uploadHeader;
            m_sLocalAddress = localAddress;
            m_sMimiType = mimiType;
            // The earlier task is only flagged, not waited for, before the field is pointed at the
            // new one.
            cancel();
            m_oTaskBase = new JavaJsHandlerBase() {
                // These initializers run when the task is built inside init, so they capture the
                // values just stored; later calls to init or finish do not change them.
                private String mHttpUrl = getUploadUrl();
                private Map<String, String> mHttpHeader = getUploadHeader();
                String mLocalUrl = getLocalAddress();
                private String mStrResponse = null;
                private int   mPercent = 0;
                int mTotalSum = 0;
                int mSendSum = 0;
                int mCurrentsum = 0;
                @Override
                protected int onStart() {
                    int iRet = -1;
                    Logger.log("UploadTask", "UploadTask|Start");
                    // The HTTP library calls writeTo when it writes the request body, so the file
                    // is read inside processGetXml.
                    final ContentProducer cp = new ContentProducer() {
                        public void writeTo(final OutputStream outstream) throws IOException{
                            boolean bOpen = false;
                            if (null!=mLocalUrl && mLocalUrl.length() > 0){
                                try{
                                    final File file = new File(mLocalUrl);
                                    // The length is cast to int and serves only as the denominator
                                    // for progress.
                                    mTotalSum = (int) file.length();
                                    mSendSum = 0;
                                    mCurrentsum = 0;
                                    final FileInputStream instream = new FileInputStream(file);
                                    onSendContent(outstream, instream);
                                    bOpen = true;
                                }catch(Exception e) {
                                    bOpen = false;
                                }
                                // Throwing aborts the body write, and so the request, when the
                                // upload was cancelled, the file could not be opened or an error
                                // text was set.
                                if (isCancel() || !bOpen || null != getError()){
                                    throw new IOException();
                                }
                            }
                        }
                    };
                    if(mHttpUrl != null && mHttpUrl.length() > 0){
                        try{
                            mStrResponse = HttpClientUtil.processGetXml(mHttpUrl, mHttpHeader, new EntityTemplate(cp));
                        }catch(Exception e) {
                            if (!isCancel() && null == this.getError()){}
                        }
                    }
                    if (null != mStrResponse) {iRet = 0;}
                    setDone(true);
                    if(0 == iRet){onPercent(100);}else if(null == this.getError()){}
                    return iRet;
                }

                // Copies in chunks of up to 10240 bytes until a step returns false or the task is
                // cancelled, then closes the input stream.
                final void onSendContent(final OutputStream outstream, final InputStream instream){
                    boolean bSnedContent = true;
                    byte[] buffer = new byte[10240];
                    if (null != outstream && null != instream){
                        while(bSnedContent && !isCancel()){
                            try{bSnedContent = onSendContentStep(outstream, instream, buffer);
                            }catch(Exception e) {}
                        }
                    }
                    try{instream.close();}catch(Exception e) {}
                }
                
                private boolean onSendContentStep(final OutputStream outstream, final InputStream instream, byte[] buffer){
                    boolean bSend = false;
                    boolean bDone = false;
                    if (null != instream){
                        bDone = true;
                        try {
                            // Setting -2 first means a failed read leaves a value that is neither
                            // a byte count nor the end-of-stream -1, so neither progress branch
                            // below fires.
                            this.mCurrentsum=-2;
                            this.mCurrentsum = instream.read(buffer);
                        }catch(Exception e){
                            bDone = false;
                        }
                        if (bDone && 0 < this.mCurrentsum){
                            bDone = false;
                            try {
                                outstream.write(buffer, 0, this.mCurrentsum);
                                this.mSendSum += this.mCurrentsum;
                                bDone = true;
                            }catch(Exception e){
                                bDone = false;
                            }
                        }else{
                            bDone = false;
                        }
                    }
                    try {
                        // Maps bytes sent to 10..89: with 1000 bytes in total and 500 sent, 500 *
                        // 80 / 1000 + 10 = 50. When the last chunk brings mSendSum up to
                        // mTotalSum, this branch fails, and since the read count is not -1 the
                        // step returns false and copying stops.
                        if (bDone && 0 < this.mTotalSum && this.mSendSum < this.mTotalSum){
                            onPercent(this.mSendSum * 80 / this.mTotalSum + 10);
                            bSend = true;
                        }else if(-1 == this.mCurrentsum) {
                            bSend = false;
                            onPercent(90);
                        }
                    }catch(Exception e){
                        bDone = false;
                    }
                    if(!bDone && null == getError()){}
                    return bSend;
                }
                
                @Override
                protected int onStep() {
                    return -1;
                }
                
                protected boolean onPercent(int percent) {
                    boolean bRet = true;
                    // Only values above the last one sent are forwarded, so repeated or lower
                    // percentages are dropped; since mPercent starts at 0, a report of 0 never
                    // goes out.
                    if (percent > mPercent) {
                        mPercent = percent;
                        onProgress(getObjectId(), getObjectName(), percent);
                    }
                    return bRet;
                }

                @Override
                protected int onDone() {
                    // Passes the response stored by onStart, which is still set because onFinish
                    // runs after this.
                    onComplete(getObjectId(), getObjectName(), mStrResponse);
                    return 0;
                }

                @Override
                protected int onCancel() {
                    return 0;
                }

                @Override
                protected int onError(int errno, String error) {
                    onFailed(getObjectId(), getObjectName(), errno, error);
                    return 0;
                }

                @Override
                protected int onFinish() {
  
                // mHttpHeader is the same map object given to init, so clearing it also empties
                // the caller's map and the outer m_oUploadHeader.
                if(null!=mHttpHeader) {mHttpHeader.clear();}

                    mHttpUrl = null;
                    mHttpHeader = null;
                    mLocalUrl = null;
                    mStrResponse = null;
                    mPercent = 0;
                    mTotalSum = 0;
                    mSendSum = 0;
                    mCurrentsum = 0;
                    Logger.log("UploadTask", "UploadTask|Finish");
                    return 0;
                }
            };
            bRet = true;
        }
        return bRet;
    }
    
    /**
     * Returns false until init has succeeded; calling it again submits the same task object again.
     */
    public boolean start(){
        boolean bRet = false;
        if(false == bRet && null != m_oTaskBase){
            ThreadPool.getInstance().execute(m_oTaskBase);
            bRet = true;
        }
        return bRet;
    }
    
    /**
     * Only sets the flag. The copy loop checks it between chunks, writeTo then throws, and action
     * routes the run to onCancel, which reports nothing to the API.
     */
    public void cancel(){
        if(null != m_oTaskBase){
            m_oTaskBase.setCancel(true);
        }
    }
    
    public boolean isRunning(){
        boolean bRet = false;
        if(null != m_oTaskBase){
            bRet = m_oTaskBase.isRunning();
        }
        return bRet;
    }
    
    /**
     * A task still running after this finds a null API, so its callbacks return false.
     */
    public void finish(){
        if(null != m_oTaskBase){
            m_oTaskBase.setCancel(true);
        }
       
                if(null!=m_oUploadHeader) {m_oUploadHeader.clear();}
 
        m_oJavaJsApi = null;
        m_iObjectId = 0;
        m_iObjectName = 0;
        m_oTaskBase = null;
        m_sUploadUrl = null;
        m_oUploadHeader = null;
        m_sLocalAddress = null;
        m_sMimiType = null;
    }
    
    protected void finalize() throws Throwable {
        super.finalize();
    }
    
    /**
     * Returns false without calling the API once finish has cleared m_oJavaJsApi; otherwise it
     * returns the API's own result.
     */
    final boolean onProgress(int objectId, int objectName,int percent){
        boolean bRet = false;
        if(null != m_oJavaJsApi){
            bRet = m_oJavaJsApi.setUploadOnProgress(objectId, objectName, percent);
        }
        return bRet;
    }
    
    final boolean onComplete(int objectId, int objectName, String strResponse){
        boolean bRet = false;
        if(null != m_oJavaJsApi){
            bRet = m_oJavaJsApi.setUploadOnComplete(objectId, objectName, strResponse);
        }
        return bRet;
    }
    
    final boolean onFailed(int objectId, int objectName, int errno, String error){
        boolean bRet = false;
        if(null != m_oJavaJsApi){
            bRet = m_oJavaJsApi.setUploadOnFailed(objectId, objectName, errno, error);
        }
        return bRet;
    }  
    
    /**
     * A null string comes back as an empty one, while the header map is returned as is and may be
     * null.
     */
    public String getUploadUrl() {
        return null == m_sUploadUrl ? "" : m_sUploadUrl;
    }
    
    public Map<String, String> getUploadHeader() {
        return m_oUploadHeader;
    }
    
    public String getLocalAddress() {
        return null == m_sLocalAddress ? "" : m_sLocalAddress;
    }
    
    public String getMimiType() {
        return null == m_sMimiType ? "" : m_sMimiType;
    }

    public int getObjectId() {
        return m_iObjectId;
    }

    public int getObjectName() {
        return m_iObjectName;
    }
}
