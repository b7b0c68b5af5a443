/*
 * Opens a single-use web page whose address comes from a stored preference rather than from the
 * Intent. onCreate reads and then clears that preference, then sets up the back button and a
 * JavaScript-enabled WebView. The WebView loads the page and passes neuchild links to the system
 * as view intents.
 */
package com.BriraRio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.kidsreader.R;
import com.book.utils.AppUtils;
import com.book.utils.ConfigPrefs;
import com.kongyu.project.ApkEditorLoader;

public class ShareUrlActivity extends BaseActivity {

	/**
	 * The activity itself, used as the Context for the preference calls and the dp conversion.
	 */
	private Context context = this;
	private String url = null;

	private Button backButton;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ApkEditorLoader.load(this);
		setContentView(R.layout.activity_shareurl);
		ApkEditorLoader.load(this);
		// Must run before setupWebView, which loads whatever url holds at that point.
		readShareUrl();
		setupWebView();
	}

	@Override
	protected String getScreenName() {
		return null;
	}

	private void readShareUrl() {
		url = ConfigPrefs.getStringValue(context,
				"config_share_detail_url");

		// Clearing the key makes the address single-use: a later launch with no newly stored value
		// finds nothing and loads no page.
		ConfigPrefs.setStringValue(context,
				"config_share_detail_url", null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) this.findViewById(R.id.web_content);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView
				.getLayoutParams();
		// On large screens the page area becomes a square 500 dp wide and high; otherwise the
		// layout's own size is kept.
		if (AppUtils.isLargeScreen(this)) {
			params.width = AppUtils.dip2px(500.0F, context);
			params.height = params.width;
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// neuchild links go to whatever activity handles them, and returning true stops
				// the WebView from loading them itself; other schemes keep the default behaviour.
				if (uri.getScheme().equals("neuchild")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// With an empty or null address the WebView stays blank.
		if (!AppUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}


}
