/*
 * Shows one web page in a WebView that is built in code and fills the fragment. newInstance stores
 * the URL in the arguments, onCreateView creates the WebView with JavaScript on, onViewCreated
 * loads the stored URL, and loadUrl can later point the same view elsewhere. The WebView's pause,
 * resume and destroy follow the fragment's own lifecycle, and onDestroy clears the field so that
 * loadUrl and getWebView then see null.
 */
package com.app.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页Fragment
 */
public class UrlWebFragment extends BaseFragment {

    public static final String ARG_URL = "webview_fragment_url";

    // 网页
    private WebView webView;

    public static UrlWebFragment newInstance(String url) {
        UrlWebFragment fragment = new UrlWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A WebView left from an earlier onCreateView is destroyed before the new one replaces the
        // field, since onDestroyView does not release it.
        if (webView != null) {
            webView.destroy();
        }
        webView = new WebView(getSafeContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Below API 26 the link is loaded in this same view and true tells the WebView the
                // request is handled; from API 26 up false is returned so the WebView loads the
                // link itself, keeping navigation inside the fragment either way.
                if (Build.VERSION.SDK_INT < 26) {
                    view.loadUrl(url);
                    result = true;
                }
                return result;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        return webView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            String url = getArguments().getString(ARG_URL);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public WebView getWebView() {
        return this.webView;
    }

    @Override
    public String getPageName() {
        return null;
    }
}
