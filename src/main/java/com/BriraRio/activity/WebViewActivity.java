/*
 * Shows an HTML widget in a WebView sized to the largest 4:3 box that fits the screen, plays an
 * audio URL alongside it, and turns one JavaScript action into closing the screen. The intent
 * extras index_html, ver, audio and WidgetEntity are read in onCreate, and all but audio are read
 * again in onNewIntent; each time, setupWidget then builds the view. JavaScript actions enter
 * through doJavaJsAction, which queues action 10004 with putEvent; onEvent later maps it to
 * closeActivity. On destroy the widget is hidden and is closed on the handler's thread once the
 * zoom-controls timeout has passed.
 */
package com.BriraRio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.BriraRio.R;
import com.BriraRio.neuapps.nems.widgetmanager.activity.CActivityBase;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.HttpClientUtil;
import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.BriraRio.neuapps.nems.widgetmanager.event.JavaJsEvent;
import com.BriraRio.neuapps.nems.widgetmanager.widget.WidgetJsDialog;
import com.BriraRio.neuapps.nems.widgetmanager.widget.WidgetViewBase;
import com.book.utils.AppUtils;
import com.book.utils.BookDownloadHelper;
import com.book.utils.Logger;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends CActivityBase {
    /**
     * Set in onCreate and onNewIntent, cleared in closeActivity, and read through getInstance.
     */
    private static WebViewActivity instance=null;
    /**
     * The same event type is used when doJavaJsAction queues an action and when onEvent dispatches
     * it.
     */
    private static final int TYPE_JS_EVENT = 0x03;
    public static final int MSG_CLOSE_WIDGET = 100;
    private static final boolean DEBUG = false;
    private static final String TAG = "WebViewActivity";
    private String indexHtml;
    private String version;
    private String audioUrl;
    public AlertDialog dialog=null;
    /**
     * Counts remaining replays in the completion listener. It starts at 0 and this class never
     * raises it, so the audio plays once.
     */
    private int loopCount=0;
    /**
     * Created with the activity and released in onDestroy; the delayed task in readIntentExtras
     * feeds it the audio URL.
     */
    private MediaPlayer mediaPlayer= new MediaPlayer();
    private WidgetViewBase widgetView = null;
    private WidgetEntity widgetEntity = null;
    /**
     * Keeps every navigation inside this WebView by loading the URL here and reporting it as
     * handled.
     */
    private final WebViewClient webViewClient=new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // Only version "2" injects the bundled script. After each finished page load it is
                // read from assets/js/mainTrunkLong.js and run as a javascript: URL; a read error
                // is only printed.
                if("2".equals(version)){
                    view.loadUrl("javascript:"+readStream(getAssets().open("js/mainTrunkLong.js")));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_CLOSE_WIDGET:
                    // Stops event dispatch before closing the widget, then drops the widget,
                    // entity and dialog listener references.
                    enableEvent(false);
                    closeWidget();
                    widgetView=null;
                    widgetEntity=null;
                    WebViewActivity.this.dialogListener=null;
                    System.gc();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);

        int layoutId=R.layout.activity_webview;
        setContentView(layoutId);
        ApkEditorLoader.load(this);
        // Extras must be read before setupWidget, which uses indexHtml and any WidgetEntity passed
        // in the intent.
        readIntentExtras();
        onInit();
        instance = this;
        // A failure while building the widget is only logged, and the activity stays open.
        try {
            setupWidget();
        } catch (Exception ex) {
            Logger.e(TAG, "onCreate Error|ex=" +ex);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWidget() {
        widgetView = (WidgetViewBase) findViewById(R.id.webview);
        widgetView.setWebViewClient(webViewClient);
        int minSide = AppUtils.getShortSide();
        int maxSide = AppUtils.getLongSide();
        int h = 0;
        int w = 0;
        // Orders the two sides so that h is the short one and w the long one, whatever order the
        // helpers return them in.
        if (minSide < maxSide) {
            h = minSide;
            w = maxSide;
        } else {
            h = maxSide;
            w = minSide;
        }
        // fit a 4:3 box into the screen
        int height=w * 3/4;
        int width=w;
        // Example: on a 1920x1080 screen, height 1920*3/4 = 1440 exceeds 1080, so height becomes
        // 1080 and width becomes 1080*4/3 = 1440. Integer division rounds both values down.
        if (height > h) {
            height = h;
            width = height * 4/3;
        }
        // The cast requires the webview's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) widgetView.getLayoutParams();
        lp.height = height;
        lp.width = width;
        widgetView.setLayoutParams(lp);
        WebSettings settings = widgetView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A WidgetEntity from the intent is reused and overwritten with the computed size and the
        // HTML; otherwise a new one is created.
        if (widgetEntity == null) {
            widgetEntity = new WidgetEntity();
        }
        widgetEntity.setIntHeight(height);
        widgetEntity.setIntWidth(width);
        widgetEntity.setStrContent(indexHtml);
        if (null != widgetView) {
            widgetView.initWidget(this, widgetEntity);
            widgetView.loadWidget();
        }
    }

    private void readIntentExtras() {
        indexHtml = getIntent().getStringExtra("index_html");
        version = getIntent().getStringExtra("ver");
        audioUrl = getIntent().getStringExtra("audio");
        widgetEntity = (WidgetEntity) getIntent().getSerializableExtra("WidgetEntity");

        // This handler is bound to the calling thread's looper, so playback starts there 500 ms
        // after the extras are read.
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // prepare() blocks until the source is ready. Any of the caught errors is
                    // printed, and playback is skipped.
                    mediaPlayer.setDataSource(audioUrl);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if(loopCount>0){
                                loopCount--;
                                WebViewActivity.this.mediaPlayer.start();
                            }
                        }
                    });
                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    private void onInit() {
    }

    @Override
    public boolean onEvent(int type, int subtype, int ex1, Object data) {
        boolean bRet = true;
        if (super.onEvent(type, subtype, ex1, data)) {
            return bRet;
        }
        bRet = false;
        if (TYPE_JS_EVENT == type && null != data) {
            final int event = ((JavaJsEvent) data).getAction();
            switch (event) {
                case 10004:
                    exitOnEvent();
                    break;
                default:
                    Logger.e(TAG, "handlerEvent Error|find error event");
                    break;
            }
        } else {
            Logger.e(TAG, "handlerEvent Error|find error event");
        }
        return bRet;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        instance = this;
        setIntent(intent);
        indexHtml = intent.getStringExtra("index_html");
        version = intent.getStringExtra("ver");
        widgetEntity = (WidgetEntity) intent.getSerializableExtra("WidgetEntity");
        try {
            setupWidget();
        } catch (Exception ex) {
            Logger.e(TAG, "onNewIntent Error|ex=" + ex);
        }
    }

    /**
     * Both fields are nulled even when close throws.
     */
    private void closeWidget() {
        if (null != widgetView) {
            try {
                widgetView.close();
            } catch (Exception ex) {
                Logger.e(TAG, "widgetClose Error|ex=" + ex);
            }
        }
        widgetView = null;
        widgetEntity = null;
    }

    private void exitOnEvent() {
        closeActivity(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests transient music focus on every resume; the focus is abandoned only in
        // onDestroy.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        UiHelper.setCurrentActivity(this);
        WidgetJsDialog.showDialog();
        try {
            // When a proxy with a non-empty host is set, its user and password are stored as HTTP
            // auth for that host with an empty realm. Any error is logged and the resume
            // continues.
            final HttpClientUtil.ProxyInfo proxyInfo = HttpClientUtil.getCurrentProxyInfo();
            if (proxyInfo != null && widgetView != null) {
                final String host = proxyInfo.getHost();
                final String user = proxyInfo.getUser();
                final String passwd = proxyInfo.getPasswd();
                if (host != null && host.length() > 0) {
                    widgetView.setHttpAuthUsernamePassword(host, "", user, passwd);
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, "onResume Error|ex=" +ex);
        }
        if (widgetView != null) {
            try {
                widgetView.onWidgetResume();
            } catch (Exception ex) {
                Logger.e(TAG, "onPause Error|ex=" + ex);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The helper's timer is stopped on every pause, before the widget itself is paused.
        BookDownloadHelper.stopEyesightTimer(getApplicationContext());
        if (widgetView != null) {
            try {
                widgetView.onWidgetPause();
            } catch (Exception ex) {
                Logger.e(TAG, "onPause Error|ex=" + ex);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Audio focus and the player are released at once, but the widget is only hidden here and
        // closed later.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        mediaPlayer.release();
        if (widgetView != null) {
            widgetView.getSettings().setBuiltInZoomControls(true);
            widgetView.setVisibility(View.GONE);
            // release the widget only after the zoom controls have timed out
            long time= ViewConfiguration.getZoomControlsTimeout();
            System.out.println("time=="+time);
            // The Timer thread only posts MSG_CLOSE_WIDGET; the handler does the closing.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MSG_CLOSE_WIDGET);
                }
            }, time);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    /**
     * Always returns 0. Only action 10004 is queued for onEvent. Action 10006 clears the event's
     * return string, actions 10002, 10005 and 10007 do nothing, and any other action is logged.
     */
    public int doJavaJsAction(JavaJsEvent event) {
        try {
            switch (event.getAction()) {
                case 10004:
                    putEvent(TYPE_JS_EVENT, 0, 0, event, 0);
                    break;
                case 10002:
                    break;
                case 10005:
                    break;
                case 10006:
                    event.setStrRet(null);
                    break;
                case 10007:
                    break;
                default:
                    Logger.e(TAG, "doJavaJsAction Error|find error event");
                    break;
            }
        } catch (Exception e) {
            Logger.e(TAG, "doJavaJsAction Error|ex=" + e);
        }
        return 0;
    }

    /**
     * Clears the static instance in every case. Only when finish is true does it stop event
     * dispatch and finish the activity; onBackPressed and exitOnEvent both pass true.
     */
    public void closeActivity(boolean finish) {
        instance = null;
        if (finish) {
            enableEvent(false);
        }
        if (finish) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event closes the screen; repeated events, with a repeat count above
        // 0, go straight to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the base class to show dialog 401, although onCreateDialog here builds a dialog
        // only for id 205.
        showDialog(true, 401);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 205 builds a new dialog. For any other id, the field keeps whatever dialog it
        // held before, and that one is returned.
        switch (id) {
            case 205:
                dialog = new AlertDialog.Builder(this).setIcon(R.drawable.info).setTitle("空间不足").setMessage(R.string.str_disk_full)
                        .create();
                break;
        }

        // Every returned dialog gets the listener that consumes the Menu and Search keys.
        if (dialog != null) {
            dialog.setOnKeyListener(dialogListener);
        }
        return dialog;
    }

    private DialogListener dialogListener = new DialogListener() {
        @Override
        public void onSelect(Object data) {
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true for Menu and Search so the dialog consumes them; all other keys fall
            // through to default handling.
            boolean bEater = false;
            if (KeyEvent.KEYCODE_MENU == keyCode) {
                bEater = true;
            } else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                bEater = true;
            }
            return bEater;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    };

    /**
     * Combines the click, dismiss and key callbacks into one listener object, with an extra
     * onSelect hook.
     */
    private interface DialogListener extends DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {
        public void onSelect(Object data);
    }

    public static WebViewActivity getInstance() {
        return instance;
    }

    /**
     * Copies the stream in 1 KB chunks and decodes the bytes with the platform default charset.
     * Both streams are closed only when the read succeeds; on an IOException, the bytes read so
     * far are returned.
     */
    private String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = 0;
        byte[] buf=new byte[1024];
        try {
            while ((i = is.read(buf)) != -1) {
                bo.write(buf , 0, i);
            }
            bo.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bo.toString();
    }

}
