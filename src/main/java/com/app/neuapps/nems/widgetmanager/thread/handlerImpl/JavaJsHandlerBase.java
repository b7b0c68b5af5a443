/*
 * Runs a task as a fixed series of hook calls that subclasses supply. action calls onStart, then
 * repeats onStep while each hook returns 0 and neither the done flag nor the cancel flag is set.
 * It then calls one of onCancel, onDone or onError, and onFinish last. A return of 0 means
 * success; any other value ends the loop. The flags are plain fields that callers of setCancel
 * share with the running task.
 */
package com.app.neuapps.nems.widgetmanager.thread.handlerImpl;

import com.app.neuapps.nems.widgetmanager.thread.IThreadHandler;

public abstract class JavaJsHandlerBase implements IThreadHandler {
    private static final String TAG = "JavaJsHandlerBase";
    private static final boolean LOG = false;
    
    private int     mErrno   = 0;
    private String  mError   = null;
    private boolean mRunning = false;
    private boolean mDone    = false;
    private boolean mCancel  = false;
    
    /**
     * Both flags are reset before onStart, so a setCancel(true) made before action begins has no
     * effect.
     */
    public void action() throws Throwable {
        mRunning = true;
        setDone(false);
        setCancel(false);
        int iRet = -1;
        // If onStart throws, iRet stays -1, so the loop is skipped and onError runs unless the
        // task was cancelled.
        try{iRet = onStart();}catch(Exception e) {}
        while(0 == iRet && !isDone() && !isCancel()) {
            try{iRet = onStep();}catch(Exception e) {}
        }
        // Cancel is checked first, so a cancelled run never reaches onDone or onError, whatever
        // its last return code was.
        if (isCancel()) {
            try{onCancel();}catch(Exception e) {}
        } else if (0 == iRet) {
            if (isDone()){
                try{onDone();}catch(Exception e) {}
            }
        } else {
            // onError gets the last return code and the stored error text, not the value from
            // getErrno.
            try{onError(iRet, getError());}catch(Exception e) {}
        }
        // onFinish is not guarded, so an exception from it leaves action before the flags and
        // mRunning are reset.
        onFinish();
        setCancel(false);
        setDone(false);
        mRunning = false;
    }
    

    /**
     * @return the errno
     */
    public final int getErrno() {
        return mErrno;
    }

    /**
     * @param errno
     *            the errno to set
     */
    protected final void setErrno(int errno) {
        mErrno = errno;
    }

    /**
     * @return the error
     */
    public final String getError() {
        return mError;
    }

    /**
     * @param error
     *            the error to set
     */
    protected final void setError(String error) {
        mError = error;
    }

    /**
     * @return the mRunning
     */
    public final boolean isRunning() {
        return mRunning;
    }

    /**
     * @return the mDone
     */
    protected final boolean isDone() {
        return mDone;
    }

    /**
     * @param done
     *            the mDone to set
     */
    protected final void setDone(boolean done) {
        mDone = done;
    }

    /**
     * @return the mCancel
     */
    public final boolean isCancel() {
        return mCancel;
    }

    /**
     * @param cancel
     *            the mCancel to set
     */
    public final void setCancel(boolean cancel) {
        mCancel = cancel;
    }
    

    protected abstract int onStart();
    protected abstract int onStep();
    protected abstract int onFinish();
    protected abstract int onDone();
    protected abstract int onError(int errno, String error);
    protected abstract int onCancel();
}
