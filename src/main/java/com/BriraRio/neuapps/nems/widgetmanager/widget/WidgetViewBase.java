/*
 * Hosts a widget's local content in a WebView. Each constructor runs init, which configures
 * JavaScript, storage, geolocation and zoom, and attaches one static chrome client that routes
 * JavaScript alert, confirm and prompt to WidgetJsDialog. initWidget turns the entity's content
 * path into a file URL and builds a bridge bound to the activity and this view; when the entity
 * asks for decryption, it also decodes files under the widget's root path. The expected order is
 * construct, initWidget, loadWidget, then close. close marks the view inactive so later loadUrl
 * calls are ignored, releases the bridge and decoded files, and destroys the WebView. Pause,
 * resume and scroll events reach the bridge only while it exists.
 */
package com.BriraRio.neuapps.nems.widgetmanager.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.BriraRio.R;
import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.StringUtils;
import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.BriraRio.neuapps.nems.widgetmanager.javajs.JavaJsApi;
import com.BriraRio.neuapps.nems.widgetmanager.security.DecodeFiles;
import com.app.neuapps.nems.widgetmanager.system.SystemEnvironmentHolder;
import com.book.utils.Logger;

import java.io.File;

/**
 * Widget View class
 */
@SuppressWarnings("deprecation")
public class WidgetViewBase extends WebView {
    private final static boolean LOG = false;
    private final static String TAG = "WidgetViewBase";

    /**
     * Starts true and is cleared only by close; loadUrl checks it so no page is loaded into a view
     * that has been torn down.
     */
    private boolean m_bIsActive = true;

    /**
     * Only read and written through isDialogShowing and setDialogShowing; nothing in this class
     * changes it on its own.
     */
    private boolean m_bDialogShowing = false;

    /** Java JS API */
    private JavaJsApi m_oNemsJavaJsApi = null;

    /**
     * Created in initWidget and set back to null in close, so it is null before initWidget and
     * after close; every forwarding method checks for null first.
     */
    private ApiJsBridge m_oJilJavaJsApi = null;

    /** Decode Files */
    private DecodeFiles m_oDecodeFiles = null;

    /** Widget Entity */
    private WidgetEntity m_oWidgetEntity = null;
    /**
     * Null until initWidget succeeds and again after close; loadWidget does nothing while it is
     * null or empty.
     */
    private String m_sWidgetUrl = null;

    /**
     * Static, so the resource ids are handed to ApiJsBridge once per process, by the first
     * instance constructed; later instances skip that block.
     */
    private static boolean m_bNeedInit = true;

    /**
     * Every constructor ends with init, so each instance gets the same settings however it is
     * created.
     */
    public WidgetViewBase(final Context oContext) {
        super(oContext);
        init();
    }

    public WidgetViewBase(final Context oContext, final AttributeSet oAttr) {
        super(oContext, oAttr);
        init();
    }

    public WidgetViewBase(final Context oContext, final AttributeSet oAttr, final int iDefStyle) {
        super(oContext, oAttr, iDefStyle);
        init();
    }

    /**
     * Init
     * 
     * @return boolean
     */
    @SuppressLint("SetJavaScriptEnabled")
    public boolean init() {
        if (true == m_bNeedInit) {
            m_bNeedInit = false;

            ApiJsBridge.setWebviewId(R.id.webview);
            ApiJsBridge.setTitleViewId(R.id.myTitleBarTextView);
            ApiJsBridge.setLayoutId(R.layout.videolayout);
            ApiJsBridge.setVideoViewId(R.id.videoview);
        }

        WebSettings oWebSettings = this.getSettings();
        if (null != oWebSettings) {
            WebSettings.ZoomDensity oZoomDensity = WebSettings.ZoomDensity.FAR;
            // The FAR set above is overwritten in every branch: high density gives FAR, medium
            // gives MEDIUM, low gives CLOSE, and any other density (for example 320 dpi) falls to
            // MEDIUM.
            switch (this.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:
                    oZoomDensity = WebSettings.ZoomDensity.FAR;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    oZoomDensity = WebSettings.ZoomDensity.MEDIUM;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    oZoomDensity = WebSettings.ZoomDensity.CLOSE;
                    break;
                default:
                    oZoomDensity = WebSettings.ZoomDensity.MEDIUM;
                    break;
            }
            oWebSettings.setDefaultZoom(oZoomDensity);

            oWebSettings.setSavePassword(false);
            oWebSettings.setSaveFormData(false);

            oWebSettings.setJavaScriptEnabled(true);
            oWebSettings.setSupportZoom(false);

            oWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            oWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            final Context oContext = this.getContext();
            if (null != oContext) {
                // getDir with mode 0 creates a private directory if it is absent; geolocation is
                // switched on only when a non-empty path comes back.
                final File oFileGeolocation = oContext.getDir("geolocation", 0);
                if (null != oFileGeolocation) {
                    final String sDBPath = oFileGeolocation.getPath();
                    if (null != sDBPath) {
                        if (sDBPath.length() > 0) {
                            oWebSettings.setGeolocationDatabasePath(sDBPath);
                            oWebSettings.setGeolocationEnabled(true);
                        }
                    }
                }

                // Web database storage is enabled under the same rule: only with a non-empty
                // private directory path.
                final File oFileDatabase = oContext.getDir("databases", 0);
                if (null != oFileDatabase) {
                    final String sDBPath = oFileDatabase.getPath();
                    if (null != sDBPath) {
                        if (sDBPath.length() > 0) {
                            oWebSettings.setDatabasePath(sDBPath);
                            oWebSettings.setDatabaseEnabled(true);
                        }
                    }
                }
            }

            oWebSettings.setDomStorageEnabled(true);
        }

        this.setScrollBarStyle(4);

        // The client is one static instance shared by all views, so it holds no per-view state and
        // uses the WebView passed to each callback.
        this.setWebChromeClient(m_oWebChromeClient);

        return true;
    }

    /**
     * Init Widget
     */
    public void initWidget(final Activity oActivity, final WidgetEntity oWidgetEntity) {
        // If building the URL throws, including when the entity is null, the error is only logged
        // and m_sWidgetUrl keeps the value it had before.
        m_oWidgetEntity = oWidgetEntity;

        try {
            // File.toURL yields a "file:" URL, for example "/sdcard/w/index.html" becomes
            // "file:/sdcard/w/index.html"; the decryption step below relies on that prefix.
            m_sWidgetUrl = new File(m_oWidgetEntity.getStrContent()).toURL().toString();
        }
        catch (Exception e) {
            Logger.e(TAG, "initWidget Error|ex=" + e);
        }

        ApiJsBridge oJilJavaJsApi = new ApiJsBridge(oActivity, this, m_oWidgetEntity);
        if (null != oJilJavaJsApi) {
            oJilJavaJsApi.init();
        }
        m_oJilJavaJsApi = oJilJavaJsApi;

         /* START - Decode Files */
         if (null != m_oDecodeFiles) {
             m_oDecodeFiles.delFiles();
             m_oDecodeFiles = null;
         }

         String sDecrypt_required = null;
         if (null != oWidgetEntity) {
             sDecrypt_required = oWidgetEntity.getDecrypt_required();
         }
         boolean bDecrypt_required = false;
         // Only the text "true", in any letter case, enables decryption; null or any other value
         // leaves it off.
         if (null != sDecrypt_required && true == sDecrypt_required.equalsIgnoreCase("true")) {
             bDecrypt_required = true;
         }

         if (null != m_sWidgetUrl && true == bDecrypt_required) {
             // Only file URLs are decoded. Stripping "file:" turns "file:/sdcard/w/index.html"
             // into "/sdcard/w/index.html", which is resolved against the installed path to find
             // the widget root.
             if (m_sWidgetUrl.regionMatches(0, "file:", 0, "file:".length())) {
                 String sTempUrl = m_sWidgetUrl.substring("file:".length());
                 final String sRootPath =
                         StringUtils.getWidgetRootPath(SystemEnvironmentHolder
                                 .getInstance().getStrSystemInstalledPath(), sTempUrl);

                 // With a null or empty root path nothing is decoded and m_oDecodeFiles stays
                 // null, so close has nothing to delete.
                 if (null != sRootPath && sRootPath.length() > 0) {
                     m_oDecodeFiles = new DecodeFiles();
                     if (null != m_oDecodeFiles) {
                         m_oDecodeFiles.decode(sRootPath, "GF", null);
                     }
                 }
             }
         }
    }

    /**
     * Load Widget
     */
    public void loadWidget() {
        // The call goes through the overridden loadUrl, so nothing loads once close has run, even
        // if a URL were still set.
        if (null != m_sWidgetUrl) {
            if (m_sWidgetUrl.length() > 0) {
                this.loadUrl(m_sWidgetUrl);
            }
        }
    }

    @Override
    public void loadUrl(String sUrl) {
        // While inactive, the request is dropped without error; this applies to loads started by
        // the bridge as well as by loadWidget.
        if (true == m_bIsActive) {
            super.loadUrl(sUrl);
        }
    }

    /** Get Widget Entity */
    public WidgetEntity getWidgetEntity() {
        return m_oWidgetEntity;
    }

    /** Close */
    public void close() {
        // The flag is cleared before teardown, so any load requested during the steps below is
        // ignored.
        m_bIsActive = false;

        this.stopLoading();
        this.freeMemory();
        /* START - destroy NEM */
        {
            JavaJsApi oNemsJavaJsApi = m_oNemsJavaJsApi;

            if (null != oNemsJavaJsApi) {
                // The callback is cleared before close so the API cannot call back into this view
                // while it shuts down.
                oNemsJavaJsApi.setCallback(null);
                oNemsJavaJsApi.close();
            }
            m_oNemsJavaJsApi = null;
        }
        /* END */
        /* START - destroy Decode Files */
        {
            if (null != m_oDecodeFiles) {
                m_oDecodeFiles.delFiles();
                m_oDecodeFiles = null;
            }
        }
        /* END */
        /* START - destroy JIL + destroy JIL JS */
        {
            ApiJsBridge oJilJavaJsApi = m_oJilJavaJsApi;
            if (null != oJilJavaJsApi) {
                oJilJavaJsApi.close();
            }
            m_oJilJavaJsApi = null;
        }
        /* END */
        // remove all view
        this.removeAllViews();
        // Child views are removed before destroy, and destroy is the last call made on the
        // WebView.
        this.removeAllViewsInLayout();
        // destroy
        this.destroy();

        // With these cleared, loadWidget becomes a no-op and getWidgetEntity returns null.
        m_oWidgetEntity = null;
        m_sWidgetUrl = null;
    }

    @Override
    protected void finalize() throws Throwable {

        super.finalize();
    }

    /** onScrollChanged */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        /* START - call JIL JS Api */
        {
            // The field is read once into a local, so the null check and the call use the same
            // reference even if close clears the field in between.
            ApiJsBridge oJilJavaJsApi = m_oJilJavaJsApi;
            if (null != oJilJavaJsApi) {
                oJilJavaJsApi.onWidgetScrollChanged(l, t, oldl, oldt);
            }
        }
        /* END */

        super.onScrollChanged(l, oldt, oldl, oldt);
    }

    /** onSizeChanged */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /** Widget Life Circle */
    public void onWidgetPause() {
        /* START - call JIL JS Api */
        {
            // The pause is forwarded only between initWidget and close; at other times the call
            // does nothing.
            ApiJsBridge oJilJavaJsApi = m_oJilJavaJsApi;
            if (null != oJilJavaJsApi) {
                oJilJavaJsApi.onWidgetPause();
            }
        }
        /* END */
    }

    public void onWidgetResume() {
        /* START - call JIL JS Api */
        {
            // Resume follows the same rule as pause and reaches the bridge only while one exists.
            ApiJsBridge oJilJavaJsApi = m_oJilJavaJsApi;
            if (null != oJilJavaJsApi) {
                oJilJavaJsApi.onWidgetResume();
            }
        }
        /* END */

    }

    /** IsActive */
    public boolean isActive() {
        return m_bIsActive;
    }


    /** Java Script Dialog */
    private static final WebChromeClient m_oWebChromeClient = new WebChromeClient() {
        private static final boolean ILOG = false;
        private static final String ITAG = "WidgetViewBase.WebChromeClient";

        // Each handler builds the dialog from the JsResult, shows it, and returns the builder's
        // result; per WebChromeClient, returning true means the app handles the dialog and will
        // complete the result itself.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            boolean bRet = WidgetJsDialog.createAlertDialog(view, url, message, result);

            WidgetJsDialog.showDialog();

            return bRet;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            boolean bRet = WidgetJsDialog.createConfirmDialog(view, url, message, result);

            WidgetJsDialog.showDialog();

            return bRet;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            boolean bRet = WidgetJsDialog.createPromptDialog(view, url, message, defaultValue, result);

            WidgetJsDialog.showDialog();

            return bRet;
        }
    };

    /**
     * The flag reflects only what callers last passed to setDialogShowing; it starts as false.
     */
    public boolean isDialogShowing() {
        return m_bDialogShowing;
    }

    public void setDialogShowing(boolean bShowing) {
        m_bDialogShowing = bShowing;
    }
}
