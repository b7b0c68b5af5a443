/*
 * Shared screen that shows a titled page in a WebView added in code under a back button and a
 * title. The arguments choose the layout (is_popup, plus onPreLoad for a split popup layout), the
 * margin, the title and the url, and initViews then builds the WebView, keeps links inside it and
 * loads the url. Back presses, from the button or from the hosting UserCentreActivity when
 * onPreLoad is true, go through closePage, which finishes the activity only when onPreLoad is
 * false.
 */
package com.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.fragment.account.BaseUserFragment;

/**
 *
 * webview公用界面
 */

public class WebViewFragment extends BaseUserFragment{

    private WebView webView;
    private boolean isPopup=false;      //是否是弹窗

    private boolean withMargin = false; // 是否留边

    private String title="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = R.layout.fragment_webview_cmmn;
        Bundle arguments = getArguments();
        // Without arguments the normal layout is used with no margin and an empty title, and no
        // url is loaded later in initViews.
        if(arguments != null) {
            this.isPopup = arguments.getBoolean("is_popup", false);
            withMargin = arguments.getBoolean("with_margin",false);
            title = arguments.getString("title","");
            // The popup layout is used only when is_popup is set, and it switches to its split
            // form when onPreLoad also returns true.
            if(isPopup){
                layoutRes = R.layout.fragment_webview_cmmn_popup;
                if(onPreLoad()){
                    layoutRes = R.layout.fragment_webview_cmmn_popup_split;
                }
            }
        }
        View v = inflater.inflate(layoutRes, container, false);
        initViews(v);
        return v;
    }
    protected UserCentreActivity.BackListener closeListener = new UserCentreActivity.BackListener() {
        @Override
        public void onBack() {
            closePage();
        }
    };
    private void initViews(View view) {
        // When onPreLoad is true the host must be a UserCentreActivity or this cast throws; its
        // back handling is then routed to closePage.
        if(onPreLoad())    {
            ((UserCentreActivity) getActivity()).setBackListener(closeListener);
        }
        ImageButton button =(ImageButton) view.findViewById(R.id.vipagreementBackBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        TextView tv_title=(TextView)view.findViewById(R.id.tv_use_title);
        tv_title.setText(title);
        webView = new WebView(getActivity());
        LinearLayout webviewcmmnBgLayout =(LinearLayout) view.findViewById(R.id.webviewcmmnBgLayout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // The webview_margin dimension is applied on all four sides only when with_margin was
        // passed as true.
        if(withMargin){
            int margin = (int) getResources().getDimension(R.dimen.webview_margin);
            layoutParams.setMargins(margin,margin,margin,margin);
        }
        webviewcmmnBgLayout.addView(webView,layoutParams);
        WebSettings webSettings = webView.getSettings();
        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);
        // Set Cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Force links and redirects to open in the WebView instead of in a browser
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the page is replaced with an empty HTML document, so the
                // WebView's own error page is not left showing.
                webView.loadData("<html><body><h1></h1></body></html>", "text/html", "UTF-8");
            }
        });

        if(getArguments() != null) {
            String url = getArguments().getString("url");
            webView.loadUrl(url);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /**
     * When onPreLoad is true this does nothing and the host activity stays open.
     */
    protected void closePage() {
        if(!onPreLoad()){
            getActivity().finish();
        }
    }

    @Override
    public String getPageName() {
        return null;
    }
}
