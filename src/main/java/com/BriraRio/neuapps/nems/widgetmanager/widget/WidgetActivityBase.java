/*
 * Hosts a widget web view inside an activity and ties it to the JavaScript bridge, the shared UUID
 * slots and pending JavaScript dialogs. onNewIntent stores the new intent, marks this activity as
 * the static current one and runs widgetStart. widgetStart reads the "LaunchMode" and "WidgetUUID"
 * extras, closes the previous widget when needed, records the UUID in WidgetActivityCollect and
 * lays out the view. A bridge stop request (action 10004) goes from doJavaJsAction through
 * putEvent to onEvent, then to widgetStop and doBackAction(true), which broadcasts "Close" and
 * finishes about 100 ms later. onResume shows queued WidgetJsDialog entries, which find this
 * activity through getCurrentActivity.
 */
package com.BriraRio.neuapps.nems.widgetmanager.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.BriraRio.neuapps.nems.widgetmanager.activity.CActivityBase;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.ActivityUtil;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.ApplicationUtil;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.HttpClientUtil;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.ScreenUtil;
import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.BriraRio.neuapps.nems.widgetmanager.event.JavaJsEvent;
import com.BriraRio.neuapps.nems.widgetmanager.javajs.JavaJsApi;
import com.book.utils.Logger;

@SuppressLint("HandlerLeak")
public class WidgetActivityBase extends CActivityBase implements JavaJsApi.ICallback {

    private static final String TAG = "WidgetActivityBase";
    private static final boolean LOG = false;

    /**
     * Lets one object serve as a dialog's click, dismiss and key listener, with setData for extra
     * state.
     */
    private interface IButtonAction extends DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {
        void setData(Object data);
    }

    /**
     * Event source id that doJavaJsAction passes to putEvent and that onEvent matches to recognise
     * bridge events.
     */
    private static final int C_JAVAJS_EVENT = 3;

    /**
     * Shared with WidgetJsDialog through getCurrentActivity. It is set in onNewIntent and cleared
     * in doBackAction, and while it is null queued JavaScript dialogs stay pending.
     */
    private static WidgetActivityBase m_oCurrentActivity = null;

    /**
     * The base class gets the first chance, and only its true result is passed on. For events
     * handled here the method returns false, even after widgetStop runs.
     */
    public boolean onEvent(int iWho, int iWhat, int iResult, Object oEvent) {
        boolean bRet = false;

        if (super.onEvent(iWho, iWhat, iResult, oEvent)) {
            return true;
        }

        // With iWho equal to C_JAVAJS_EVENT, any non-null payload must be a JavaJsEvent, or the
        // cast throws ClassCastException.
        if (C_JAVAJS_EVENT == iWho && oEvent != null) {
            JavaJsEvent oJavaJsEvent = (JavaJsEvent) oEvent;

            switch (oJavaJsEvent.getAction()) {
                case 10004:
                    widgetStop();
                    break;

                default:
                    Logger.e(TAG, "handlerEvent Error|find error event");
                    break;
            }
        }
        else {
            // Events from any other source, or with a null payload, are only logged.
            Logger.e(TAG, "handlerEvent Error|find error event");
        }

        return bRet;
    }

    private ViewGroup m_oLayoutRoot = null;
    /**
     * Slot in WidgetActivityCollect (0 to 3) that this activity's UUID occupies; onDestroy resets
     * it to 0.
     */
    private int m_iActivityIndex = 0;
    private WidgetViewBase m_oWebview = null;
    private WidgetEntity m_oWidgetEntity = null;
    /**
     * Returned by onCreateDialog for every dialog id, so it must be assigned before a dialog is
     * requested, or null is returned.
     */
    public AlertDialog oAlertDialog = null;

    /**
     * Any message finishes the activity, so the finish runs after the posting method has returned
     * rather than inside it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            finish();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        m_oCurrentActivity = this;

        // Without setIntent, getIntent inside widgetStart would still return the old intent and
        // its old extras.
        setIntent(intent);

        // Failures in widgetStart, such as an intent with no extras, are logged here and do not
        // reach the system.
        try {
            widgetStart();
        } catch(Exception ex) {
            Logger.e(TAG, "onNewIntent Error|ex="+ex);
        }
    }

    /**
     * Returns 0 once the view is attached and -1 otherwise; onNewIntent ignores the value.
     */
    private int widgetStart() {
        boolean bLaunchMode = false;
        int iStartState = -1;
        String sUuid = null;
        String sUuidTmp = null;
        Bundle oBundle = null;
        int iHeight = 0;
        int iWidth = 0;
        int iAction = -1;

        iStartState = -1;

        oBundle = getIntent().getExtras();
        // getExtras is null when the intent has no extras, so this line then throws
        // NullPointerException, which onNewIntent catches.
        bLaunchMode = oBundle.getBoolean("LaunchMode", false);
        sUuid = oBundle.getString("WidgetUUID");

        // sUuidTmp is the UUID of the loaded widget, or null when none is loaded.
        if (m_oWidgetEntity  == null) {
            sUuidTmp = null;
        }
        else {
            sUuidTmp = m_oWidgetEntity.getStrUuid();
        }

        // For example, loaded "a" and incoming "b" closes the old widget, while incoming "a"
        // without LaunchMode keeps it. A null incoming UUID alone never triggers a close.
        if (bLaunchMode || (sUuid != null && !sUuid.equals(sUuidTmp))) {
            widgetClose();
        }

        // Layout work happens only when no view is attached, a root layout exists and a UUID was
        // given.
        if (m_oWebview == null && m_oLayoutRoot != null && sUuid != null) {
            WidgetActivityCollect.set(m_iActivityIndex, sUuid);

            // Available height is the screen height in the extras, less 50 dip converted to
            // pixels.
            iHeight = oBundle.getInt("Screen.Height") - ScreenUtil.dip2px(50.0f);
            iWidth= oBundle.getInt("Screen.Width");

            if (m_oWebview != null && iHeight > 0 && iWidth > 0) {
                m_oWebview.initWidget(this, m_oWidgetEntity);
                m_oWebview.loadWidget();

                int iWidgetHeight = m_oWidgetEntity.getIntHeight();
                int iWidgetWidth = m_oWidgetEntity.getIntWidth();

                // Example: available 750x480 and widget 1000x400 give a scale of 75, so the widget
                // is laid out at 750x300.
                if (isReduce(iHeight, iWidth, iWidgetHeight, iWidgetWidth)) {
                    iAction = getScaleInPercent(iHeight, iWidth, iWidgetHeight, iWidgetWidth);
                    iWidgetHeight = iWidgetHeight * iAction/100;
                    iWidgetWidth = iWidgetWidth * iAction/100;
                }
                else {
                    iAction = -1;
                }

                // The percentage becomes the initial scale only when a reduction was computed and
                // the UUID is not a preinstalled widget.
                if (-1 < iAction && !ApplicationUtil.isPreInstallWidget(sUuid)) {
                    m_oWebview.setInitialScale(iAction);
                }

                RelativeLayout.LayoutParams oLayoutParams =  null;
                // With a known non-zero size the view is centred at that size; otherwise it fills
                // the root.
                if (isMiddle(iWidgetHeight, iWidgetWidth)) {
                    oLayoutParams =  new RelativeLayout.LayoutParams(iWidgetWidth, iWidgetHeight);
                    oLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    oLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }

                // Earlier children are removed first, so only one widget view sits in the root.
                m_oLayoutRoot.removeAllViews();

                if (oLayoutParams != null) {
                    m_oLayoutRoot.addView(m_oWebview, oLayoutParams);
                }
                else {
                    m_oLayoutRoot.addView(m_oWebview, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                }

                iStartState = 0;
            }
        }

        return iStartState;
    }

    /**
     * The UUID slot is freed first. Each teardown step catches its own exception so the next step
     * still runs. Clearing the entity makes the next widgetStart treat the UUID as changed.
     */
    private void widgetClose() {
        WidgetActivityCollect.remove(m_iActivityIndex);

        if (m_oLayoutRoot != null) {
            try {
                m_oLayoutRoot.removeAllViews();
            } catch(Exception ex) {
                Logger.e(TAG, "widgetClose Error|ex="+ex);
            }
        }

        if (m_oWebview != null) {
            try {
                m_oWebview.close();
            } catch(Exception ex) {
                Logger.e(TAG, "widgetClose Error|ex="+ex);
            }
        }

        m_oWebview = null;
        m_oWidgetEntity = null;
    }

    private void widgetStop() {
        doBackAction(true);
    }

    /**
     * True when both sizes are non-zero, negative values included.
     */
    private boolean isMiddle(int iHeight, int iWidth) {
        if (iHeight != 0 && iWidth != 0) {
            return true;
        }

        return false;
    }

    /**
     * True only when the widget is at least 1x1, no more than twice the base in either size, and
     * larger than the base in at least one. Example: base 800x480 and widget 1700x400 gives false,
     * because 1700 is more than 1600.
     */
    private boolean isReduce(int iHeightBase, int iWidthBase, int iHeight, int iWidth) {
        if (1 <= iHeight && 1 <= iWidth && iHeight <= iHeightBase*2 && iWidth <= iWidthBase*2 &&
                (iHeight > iHeightBase || iWidth > iWidthBase)) {
            return true;
        }

        return false;
    }

    /**
     * Uses the smaller of the height and width ratios so both sizes fit, and truncates it to a
     * whole percent. Example: base 600x480 and widget 900x600 give ratios 0.666 and 0.8, so the
     * result is 66.
     */
    private int getScaleInPercent(int iHeightBase, int iWidthBase, int iHeight, int iWidth) {
        double dScaleHeight = (double)iHeightBase / iHeight;
        double dScaleWidth = (double)iWidthBase / iWidth;
        double dMinScale = dScaleHeight < dScaleWidth ? dScaleHeight : dScaleWidth;

        return (int)(100 * dMinScale);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();

        // Runs first so JavaScript dialogs queued while no activity was current can appear in this
        // one.
        WidgetJsDialog.showDialog();

        try {
            HttpClientUtil.ProxyInfo oProxyInfo = HttpClientUtil.getCurrentProxyInfo();

            if (oProxyInfo != null && m_oWebview != null) {
                String sHost = oProxyInfo.getHost();
                String sUser = oProxyInfo.getUser();
                String sPass = oProxyInfo.getPasswd();

                // With no proxy host, or an empty one, no HTTP auth credentials are given to the
                // view.
                if (sHost != null && sHost.length() > 0) {
                    m_oWebview.setHttpAuthUsernamePassword(sHost, "", sUser, sPass);
                }
            }
        } catch(Exception ex) {
            Logger.e(TAG, "onResume Error|ex="+ex);
        }

        if (m_oWebview != null) {
            try {
                m_oWebview.onWidgetResume();
            } catch(Exception ex) {
                Logger.e(TAG, "onPause Error|ex="+ex);
            }
        }
    }

    protected void onPause() {
        super.onPause();

        if (m_oWebview != null) {
            try {
                m_oWebview.onWidgetPause();
            } catch(Exception ex) {
                Logger.e(TAG, "onPause Error|ex="+ex);
            }
        }
    }

    /**
     * Events are disabled before teardown so no queued bridge event reaches a half-cleared
     * activity. When ActivityUtil reports no remaining activities, the application exit is posted.
     */
    public void onDestroy() {
        super.onDestroy();

        enableEvent(false);
        widgetClose();

        m_oLayoutRoot = null;
        m_iActivityIndex = 0;
        m_oWebview = null;
        m_oWidgetEntity = null;
        m_oUpdateOkBtn = null;

        System.gc();

        if (1 > ActivityUtil.getSum()) {
            ApplicationUtil.postExit();
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    public void onUserInteraction() {
        super.onUserInteraction();
    }

    /**
     * Always returns 0, and exceptions, including a null event, are logged. Action 10004 is not
     * handled in this callback but passed on through putEvent to onEvent. 10006 clears the return
     * string, 10002, 10005 and 10007 are accepted without effect, and any other action is logged.
     */
    public int doJavaJsAction(JavaJsEvent oJavaJsEvent) {
        try {
            switch (oJavaJsEvent.getAction()) {
                case 10002:
                case 10005:
                case 10007:
                    break;
                case 10004:
                    putEvent(C_JAVAJS_EVENT, 0, 0, oJavaJsEvent, 0);
                    break;
                case 10006:
                    oJavaJsEvent.setStrRet(null);
                    break;
                default:
                    Logger.e(TAG, "doJavaJsAction Error|find error event");
                    break;
            }
        } catch(Exception ex) {
            Logger.e(TAG, "doJavaJsAction Error|ex="+ex);
        }
        return 0;
    }

    /**
     * The current-activity pointer is cleared whatever bStop is, so WidgetJsDialog stops targeting
     * this activity. Only with bStop true is the slot freed, events disabled, "Close" broadcast
     * with the intent's UUID under "uuid", and the finish scheduled 100 ms later.
     */
    public void doBackAction(boolean bStop) {
        String sUUid = null;

        m_oCurrentActivity = null;

        if (bStop) {
            WidgetActivityCollect.remove(m_iActivityIndex);
            enableEvent(false);
        }

        if (bStop) {
            sUUid = getIntent().getExtras().getString("WidgetUUID");
            Intent oIntent = new Intent();
            oIntent.setAction("Close");
            oIntent.putExtra("uuid", sUUid);
            sendBroadcast(oIntent);

            mHandler.sendEmptyMessageDelayed(0, 100L);
        }
    }

    /**
     * Left empty, so the back key does not close the activity through this method; closing goes
     * through doBackAction.
     */
    public void onBackPressed() {
    }

    /**
     * Only onKey does anything: it consumes the menu and search keys and lets every other key
     * through. onCreateDialog installs it on oAlertDialog.
     */
    private IButtonAction m_oUpdateOkBtn = new IButtonAction() {

        public void setData (Object oData) {
        }

        public void onClick(DialogInterface dialog, int which) {
        }

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean bRet = false;

            // block menu key
            if (KeyEvent.KEYCODE_MENU == keyCode) {
                return true;
            }

            // block search key
            if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                return true;
            }

            return bRet;
        }

        public void onDismiss(DialogInterface dialog) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is a string and is parsed here. Below level 7, a first back key press
        // without repeats is routed to onBackPressed, and the key still goes to the base class
        // afterwards.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() < 7) {
            if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onLowMemory() {
        super.onLowMemory();

        // Asks the base class's showDialog variant for dialog id 401.
        showDialog(true, 401);
    }

    /**
     * Returns the same oAlertDialog, possibly null, for every id, and attaches the menu and search
     * key blocker each time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (null != oAlertDialog) {
            oAlertDialog.setOnKeyListener(m_oUpdateOkBtn);
        }

        return oAlertDialog;
    }

    /**
     * Null between doBackAction and the next onNewIntent.
     */
    public static WidgetActivityBase getCurrentActivity() {
        return m_oCurrentActivity;
    }

}
