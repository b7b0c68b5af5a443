/*
 * Shows the privacy policy page in a WebView under a custom action bar titled from a string
 * resource. Swipe-back is turned off in onCreate, and onActionBarReady binds the two views that
 * initViews then fills, so the binding has to come first.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.BriraRio.R;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.kongyu.project.ApkEditorLoader;

public class PrivacyPolicyActivity extends BaseActivity {

    private XtActionBar actionBar;

    private WebView webView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setSwipeBackEnabled(false);
        setContentView(R.layout.activity_privacy_policy);
        ApkEditorLoader.load(this);
    }

    @Override
    protected void onActionBarReady() {
        // initViews dereferences both fields without null checks, so both lookups must find their
        // views in the layout.
        webView = (WebView)findViewById(R.id.wv_privacy);
        actionBar= (XtActionBar)findViewById(R.id.actionbar_privacy);
    }

    @Override
    protected void initViews() {
        actionBar.getTitleView().setText(getResources().getString(R.string.xt_privacy_policy));
        actionBar.getTitleView().setTextColor(getResources().getColor(R.color.xt_topbar_search_city_text_color));
        try {
            webView.loadUrl("https://privacy.example/privacy.html");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new LinkLoadingClient());
        } catch (Exception e) {
        }
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    // Opens every followed link inside this WebView.
    private class LinkLoadingClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app handled this URL, so the explicit loadUrl
            // here is what actually performs the navigation.
            view.loadUrl(url);
            return true;
        }
    }

}
