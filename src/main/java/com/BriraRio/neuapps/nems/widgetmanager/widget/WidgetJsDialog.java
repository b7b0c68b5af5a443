/*
 * Queues JavaScript alert, confirm and prompt requests from a widget web view and shows them later
 * as Android dialogs on the current WidgetActivityBase. The create methods only append to a static
 * FIFO. showDialog, called from WidgetActivityBase.onResume, drops entries whose view is inactive
 * and shows at most one entry per call. Every way a dialog can end, whether a button, cancel,
 * dismiss or a failure to show, settles the JsResult or JsPromptResult and then calls close. close
 * clears the view's dialog-showing flag, which show sets before the dialog appears.
 */
package com.BriraRio.neuapps.nems.widgetmanager.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.book.utils.Logger;

import java.util.ArrayList;

public class WidgetJsDialog {
    private static final String TAG = "WidgetJsDialog";
    private static final boolean LOG = false;

    private static final int C_TYPE_ALERT = 0;
    private static final int C_TYPE_CONFIRM = 1;
    private static final int C_TYPE_PROMPT = 2;

    /**
     * Shared by all widget views in arrival order; the create methods append and showDialog
     * removes from the front.
     */
    private static ArrayList<WidgetJsDialog> m_oPendingJsDialog = new ArrayList<>();
    /**
     * Decides both the dialog layout and which default answer setResultToDefault gives.
     */
    private int m_iType = C_TYPE_ALERT;
    private WidgetActivityBase m_oCurrentActivity = null;
    private WidgetViewBase m_oWidgetViewBase = null;
    private String m_sUrl = null;
    private String m_sMessage = null;
    /**
     * m_oResult is used for alerts and confirms, and m_oJsPromptResult only for prompts.
     */
    private JsResult m_oResult = null;
    private EditText m_oEditText = null;
    private JsPromptResult m_oJsPromptResult = null;
    private String m_sDefaultValue = null;

    /**
     * The WebView must be a WidgetViewBase, or the cast throws ClassCastException and nothing is
     * queued.
     */
    private WidgetJsDialog(int iType, WebView oWebView, String sUrl, String sMessage, String sDefaultValue, JsResult oResult, JsPromptResult oJsPromptResult) {
        m_iType = iType;
        m_oWidgetViewBase = (WidgetViewBase) oWebView;
        m_sUrl = sUrl;
        m_sMessage = sMessage;
        m_oResult = oResult;
        m_oEditText = null;
        m_oJsPromptResult = oJsPromptResult;
        m_sDefaultValue = sDefaultValue;
    }

    /**
     * Nothing appears until showDialog runs. The return value is that of ArrayList.add, which is
     * always true.
     */
    public static boolean createAlertDialog(WebView oWebView, String sUrl, String sMessage, JsResult oResult) {
        boolean bRet = false;

        bRet = m_oPendingJsDialog.add(new WidgetJsDialog(C_TYPE_ALERT, oWebView, sUrl, sMessage, null, oResult, null));

        return bRet;
    }

    public static boolean createConfirmDialog(WebView oWebView, String sUrl, String sMessage, JsResult oResult) {
        boolean bRet = false;

        bRet = m_oPendingJsDialog.add(new WidgetJsDialog(C_TYPE_CONFIRM, oWebView, sUrl, sMessage, null, oResult, null));

        return bRet;
    }

    /**
     * Prompts settle through JsPromptResult, so JsResult is passed as null.
     */
    public static boolean createPromptDialog(WebView oWebView, String sUrl, String sMessage, String sDefaultValue, JsPromptResult oJsPromptResult) {
        boolean bRet = false;

        bRet = m_oPendingJsDialog.add(new WidgetJsDialog(C_TYPE_PROMPT, oWebView, sUrl, sMessage, sDefaultValue, null, oJsPromptResult));

        return bRet;
    }

    /**
     * Returns true while entries remain queued. Example: with queue [A inactive, B active], A is
     * removed and closed, then B is removed and shown if an activity is current. With no current
     * activity, B stays queued and the result is true.
     */
    public static boolean showDialog() {
        boolean bRet = false;

        WidgetJsDialog oJsDialog = null;
        WidgetActivityBase oActivityBase = null;
        AlertDialog oDialog = null;

        while (m_oPendingJsDialog != null && m_oPendingJsDialog.size() > 0) {
            oJsDialog = m_oPendingJsDialog.get(0);

            // A null entry at the head ends the loop without being removed.
            if (oJsDialog == null) {
                break;
            }

            if (!oJsDialog.isActive()) {
                m_oPendingJsDialog.remove(0);
                oJsDialog.close();
                continue;
            }

            oActivityBase = WidgetActivityBase.getCurrentActivity();
            if (oActivityBase != null) {
                m_oPendingJsDialog.remove(0);
                oDialog = oJsDialog.show(oActivityBase);

                // A dialog that could not be shown still settles with its default answer, so the
                // page is not left waiting.
                if (oDialog == null) {
                    Logger.e(TAG, "showDialog Error|dialog show issue !");
                    oJsDialog.setResultToDefault();
                    oJsDialog.close();
                }
            }

            // At most one dialog is shown per call; the rest wait for the next showDialog.
            break;
        }

        if (m_oPendingJsDialog != null && m_oPendingJsDialog.size() > 0) {
            bRet = true;
        }

        return bRet;
    }

    private static void setDialogShowing(WidgetViewBase oPvViewBase, boolean bIsShowing) {
        if (oPvViewBase != null) {
            oPvViewBase.setDialogShowing(bIsShowing);
        }
    }

    /**
     * After close, isActive is false and both results are null. A dismiss that follows a button
     * press therefore finds nothing left to settle, so each result is settled once.
     */
    public void close() {
        setDialogShowing(m_oWidgetViewBase, false);

        m_iType = C_TYPE_ALERT;
        m_oCurrentActivity = null;
        m_oWidgetViewBase = null;
        m_sUrl = null;
        m_sMessage = null;
        m_oResult = null;
        m_oEditText = null;
        m_oJsPromptResult = null;
    }


    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * False once the entry is closed or its view reports inactive.
     */
    public boolean isActive() {
        boolean bRet = false;

        if (m_oWidgetViewBase != null) {
            bRet = m_oWidgetViewBase.isActive();
        }

        return bRet;
    }

    /**
     * Prompts and confirms are cancelled and alerts are confirmed, and only while the view is
     * still active.
     */
    public void setResultToDefault() {
        if (C_TYPE_PROMPT == m_iType) {
            JsPromptResult oJsPromptResult = m_oJsPromptResult;
            if (oJsPromptResult != null && isActive()) {
                oJsPromptResult.cancel();
            }
        }
        else if (C_TYPE_CONFIRM == m_iType) {
            JsResult oJsResult = m_oResult;
            if (oJsResult != null && isActive()) {
                oJsResult.cancel();
            }
        }
        else {
            JsResult oJsResult = m_oResult;
            if (oJsResult != null && isActive()) {
                oJsResult.confirm();
            }
        }
    }

    /**
     * Returns null when no activity is given or any step throws, which showDialog treats as a
     * failure.
     */
    private AlertDialog show(WidgetActivityBase oActivityBase) {
        AlertDialog oAlertDialog = null;

        if (oActivityBase != null) {
            m_oCurrentActivity = oActivityBase;

            try {
                if (C_TYPE_PROMPT == m_iType) {
                    m_oEditText = new EditText(m_oCurrentActivity);
                    if (m_sDefaultValue != null) {
                        m_oEditText.setText(m_sDefaultValue);
                    }
                    oAlertDialog =
                            (new AlertDialog.Builder(m_oCurrentActivity))
                                    .setTitle(m_sUrl)
                                    .setView(m_oEditText)
                                    .setPositiveButton(
                                            android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    String sPromptResult = null;
                                                    EditText oEditText = m_oEditText;

                                                    if (oEditText != null) {
                                                        Editable oEditable = oEditText
                                                                .getText();

                                                        if (oEditable != null) {
                                                            sPromptResult = oEditable
                                                                    .toString();
                                                        }
                                                    }

                                                    JsPromptResult oJsPromptResult = m_oJsPromptResult;
                                                    // The entered text confirms the prompt only while
                                                    // the view is active and the text is not null.
                                                    if (oJsPromptResult != null
                                                            && sPromptResult != null && isActive()) {
                                                        oJsPromptResult.confirm(sPromptResult);
                                                    }

                                                    close();
                                                }
                                            })
                                    .setNegativeButton(
                                            android.R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    setResultToDefault();
                                                    close();
                                                }
                                            })
                                    .setOnCancelListener(
                                            new DialogInterface.OnCancelListener() {

                                                public void onCancel(DialogInterface dialog) {
                                                    setResultToDefault();
                                                    close();
                                                }
                                            }).create();
                }
                else if (C_TYPE_CONFIRM == m_iType) {
                    oAlertDialog =
                            (new AlertDialog.Builder(m_oCurrentActivity))
                                    .setTitle(m_sUrl)
                                    .setMessage(m_sMessage)
                                    .setPositiveButton(
                                            android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    JsResult oJsResult = m_oResult;
                                                    // Confirm's OK answers without checking that the
                                                    // view is active.
                                                    if (oJsResult != null) {
                                                        oJsResult.confirm();
                                                    }

                                                    close();
                                                }
                                            })
                                    .setNegativeButton(
                                            android.R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    setResultToDefault();
                                                    close();
                                                }
                                            })
                                    .setOnCancelListener(
                                            new DialogInterface.OnCancelListener() {

                                                public void onCancel(DialogInterface dialog) {
                                                    setResultToDefault();
                                                    close();
                                                }
                                            }).create();
                }
                else {
                    // Alerts cannot be cancelled, so OK, which settles through setResultToDefault,
                    // is the only button that ends them.
                    oAlertDialog =
                            (new AlertDialog.Builder(m_oCurrentActivity))
                                    .setTitle(m_sUrl)
                                    .setMessage(m_sMessage)
                                    .setPositiveButton(
                                            android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    setResultToDefault();
                                                    close();
                                                }
                                            }).setCancelable(false).create();
                }

                if (oAlertDialog != null) {
                    oAlertDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                // Catches any close not handled by a button, such as dismissal
                                // from code.
                                public void onDismiss(DialogInterface dialog) {
                                    setResultToDefault();
                                    close();
                                }

                            });
                    // Menu and search keys are consumed while the dialog is up; other keys,
                    // including back, pass through.
                    oAlertDialog.setOnKeyListener(
                            new DialogInterface.OnKeyListener() {
                                public boolean onKey(
                                        DialogInterface dialog, int keyCode,
                                        KeyEvent event) {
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
                            });

                    // The flag is set before the dialog appears, and every ending path clears it
                    // through close.
                    setDialogShowing(m_oWidgetViewBase, true);
                    oAlertDialog.show();
                }
            } catch (Exception e) {
                Logger.e(TAG, "show Error|ex="+e);
                oAlertDialog = null;
            }
        }

        return oAlertDialog;
    }

}
