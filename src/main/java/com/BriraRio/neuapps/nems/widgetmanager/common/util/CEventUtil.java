/*
 * Delivers events to an IEvent callback through an Android Handler, so that a putEvent call runs
 * later on one looper thread instead of in the caller. enableEvent(true) builds the handler on the
 * calling thread's Looper, or on the main Looper when the thread has none. Until then, putEvent
 * and removeEvent do nothing and return false. Each queued Message carries what, arg1, arg2 and
 * obj, and handleMessage passes them to onEvent. onEvent forwards them to the callback given to
 * the constructor. A static focus slot is shared by every instance.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.book.utils.Logger;

/**
 * <p>Description: 消息处理类</p>
 *
 */
@SuppressWarnings("unused")
public class CEventUtil {

    private static final String TAG   = "CEventUtil";

    private static final boolean LOG   = false;

    /**
     * <p>Description: 消息处理接口</p>
     *
     */
    public static interface IEvent {

        /**
         * 注册
         * @param bEnabled 是否注册
         * @return boolean
         */
        boolean enableEvent(boolean bEnabled);

        /**
         * 消息响应
         * @param what 事件标识
         * @param arg1 参数1
         * @param arg2 参数2
         * @param obj 参数3
         * @return boolean
         */
        boolean onEvent(int what, int arg1, int arg2, Object obj);

        /**
         * 消息响应
         * @param what 事件标识
         * @param arg1 参数1
         * @param arg2 参数2
         * @param obj 参数3
         * @param delayMS 延时
         * @return boolean
         */
        boolean putEvent(int what, int arg1, int arg2, Object obj, int delayMS);
    }

    /**定义响应的消息接口*/
    private IEvent m_oIEvent       = null;
    /**定义消息处理的handler*/
    private Handler  m_oEventHandler = null;

    /**当前焦点接口*/
    private static IEvent m_oCurrentFocus = null;

    public static IEvent getCurrentFocus() {
        return m_oCurrentFocus;
    }

    /**
     * There is one slot for all instances and threads, with no locking, and each call replaces the
     * previous value.
     */
    public static void setCurrentFocus(IEvent oCurrentFocus) {
        CEventUtil.m_oCurrentFocus = oCurrentFocus;
    }

    public CEventUtil(IEvent oIEvent) {
        m_oIEvent = oIEvent;
    }

    /**
     * For queued messages this runs on the handler's looper thread. It reads m_oIEvent at delivery
     * time, so messages still queued after enableEvent(false) are dropped without notice.
     */
    public void onEvent(int what, int arg1, int arg2, Object obj) {
        if (m_oIEvent != null) {
            m_oIEvent.onEvent(what, arg1, arg2, obj);
        }
    }

    final public boolean enableEvent(boolean bEnabled) {
        return initHandler(bEnabled);
    }

    /**
     * 消息响应
     * @param what 事件标识
     * @param arg1 参数1
     * @param arg2 参数2
     * @param obj 参数3
     * @param delayMS 延时
     * @return boolean
     */
    final public boolean putEvent(int what, int arg1, int arg2, Object obj, int delayMS) {
        // The handler is read once into a local, so the null check and the send use the same
        // object.
        boolean bFlag = false;
        Handler handler = m_oEventHandler;
        if (handler != null) {
            Message oMessage = handler.obtainMessage(what, arg1, arg2, obj);
            if (oMessage != null) {
                // A delay of zero or less posts the message at once. A delayMS of 500 delivers it
                // no sooner than 500 ms later.
                if (delayMS > 0) {
                    handler.sendMessageDelayed(oMessage, delayMS);
                } else {
                    handler.sendMessage(oMessage);
                }
                bFlag = true;
            }
        }
        return bFlag;
    }

    /**
     * 移除指定标识的消息
     * @param what 事件标识
     * @return boolean
     */
    final public boolean removeEvent(int what) {
        boolean bFlag = false;
        Handler handler = m_oEventHandler;
        if (handler != null) {
            // Removes every pending message with this what on the current handler, whatever its
            // other arguments. Messages left on a handler replaced by an earlier enableEvent(true)
            // are not touched.
            handler.removeMessages(what);
            bFlag = true;
        }
        return bFlag;
    }

    /**
     * 注册handler
     * @param bEnabled 是否注册
     * @return boolean
     */
    final private boolean initHandler(boolean bEnabled) {
        boolean bFlag = false;
        if (bEnabled) {
            // Threads without a Looper fall back to the main Looper, so their callbacks then run
            // on the main thread.
            Looper oLooper = Looper.myLooper();
            if (oLooper == null) {
                oLooper = Looper.getMainLooper();
            }

            if (oLooper != null) {
                // Each enable call creates a new handler. Messages already queued on a previous
                // handler still arrive, because that handler also calls onEvent.
                m_oEventHandler = new Handler(oLooper) {
                    @Override
                    public void handleMessage(Message oMessage) {
                        if (oMessage != null) {
                            // Exceptions from the callback are caught and logged, so the looper
                            // thread keeps running.
                            try {
                                onEvent(oMessage.what, oMessage.arg1, oMessage.arg2, oMessage.obj);
                            } catch (Exception ex) {
                                Logger.e(TAG, "handleMessage Error|ex=" + ex);
                            }
                        }
                    }
                };
                bFlag = true;
            }

        } else {
            // Disabling drops both the callback and the handler. A later enableEvent(true) builds
            // a handler again, but it forwards to a null callback, so events are ignored.
            m_oIEvent = null;
            m_oEventHandler = null;
            bFlag = true;
        }
        return bFlag;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}
