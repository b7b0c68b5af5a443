/*
 * Shows a promotional web page in a WebView with exit and share buttons. The page's URL, titles
 * and intro arrive as intent extras. The WebView client keeps http and https links in the same
 * view and turns links with the neuchild scheme into navigation. Series and bundle links fetch
 * series info on a background thread and open the series detail screen back on the UI thread,
 * while other neuchild links open the book detail screen directly. The share button hands the page
 * URL, title and intro to a share dialog, adding a shared flag for some entry paths.
 */
package com.BriraRio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.BriraRio.R;
import com.daldaro.app.AppSettings;
import com.BriraRio.data.SeriesInfo;
import com.app.fragment.WeiboShareDialog;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AnalyticsUtils;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

/**
 * 活动
 */
public class MarketingActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private ImageView btnExit, btnShare;
	/**
	 * Intent extra keys; MARKET_FROM and MARKET_FLAG are read only when sharing, the others in
	 * onCreate.
	 */
	public static final String MARKET_FROM = "market_from";
	public static final String MARKET_URL = "market_url";
	public static final String MARKET_TITLE = "market_title";
	public static final String MARKET_INTRO = "market_intro";
	public static final String MARKET_FLAG = "market_flag";
	public static final String MARKET_TOP_TITLE = "market_top_title";

	private String marketUrl;
	private String marketTitle;
	private String marketIntro;
	private String marketTopTitle;
	private Intent intent;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.marketing_layout);
		ApkEditorLoader.load(this);
		intent = getIntent();
		marketTitle = intent.getStringExtra(MARKET_TITLE);
		marketTopTitle = intent.getStringExtra(MARKET_TOP_TITLE);
		marketIntro = intent.getStringExtra(MARKET_INTRO);
		marketUrl = intent.getStringExtra(MARKET_URL);
		btnExit = (ImageView) findViewById(R.id.btn_exit);
		btnShare = (ImageView) findViewById(R.id.btn_share);
		// For this one channel value the share button is hidden, so onClick never receives a share
		// click.
		if (AppSettings.getInstance().getChannel().equals("NeuCar")) {
			btnShare.setVisibility(View.GONE);
		}

		titleView = (TextView) findViewById(R.id.tv_title_top);
		// A top title sent as the literal text "null" counts as missing, so the layout's own title
		// stays.
		if (!TextUtils.isEmpty(marketTopTitle) && !marketTopTitle.equals("null")) {
			titleView.setText(marketTopTitle);
		}
		btnExit.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.marketing_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// No-cache mode makes every load of the page come from the network.
		webView.getSettings().setCacheMode((WebSettings.LOAD_NO_CACHE));
		// The literal text "null" as the URL means no page is loaded and the view stays blank.
		if (!marketUrl.equals("null")) {
			webView.loadUrl(marketUrl);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// http and https links are loaded again inside this WebView rather than leaving
				// the screen.
				if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
					view.loadUrl(url);
				} else if (uri.getScheme().equals("neuchild")) {
					// booksType picks the target screen, booksId names the series or book, and
					// isVipGoods carries the VIP flag.
					String type = uri.getQueryParameter("booksType");
					String bookId = uri.getQueryParameter("booksId");
					String vipBook = uri.getQueryParameter("isVipGoods");
					int vipFlag = 0;
					// The VIP flag stays 0 when the parameter is absent, "undefined" or not a
					// number: isVipGoods=1 gives 1, isVipGoods=abc gives 0.
					if (vipBook != null && !vipBook.equals("undefined")) {
						try {
							vipFlag = Integer.parseInt(vipBook);
						} catch (NumberFormatException e) {
							vipFlag = 0;
						}
					}

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Both bundle and series types go to the series screen; every other type is
					// treated as a single book.
					if (type.equals("bundle") || type.equals("series")) {
						intent.setClass(MarketingActivity.this, SeriesDetailActivity.class);
						intent.putExtra("SERIES_DETAIL_FROM", getPageTitle());
						BookstoreClient client = new BookstoreClient(MarketingActivity.this);
						// Copied into a final local so the anonymous classes below can read it.
						int finalVipFlag = vipFlag;
						// The network fetch runs off the main thread, and the method returns true
						// at once, before the series info arrives. The activity start and the
						// toast go through runOnUiThread.
						new Thread() {
							@Override
							public void run() {
								final SeriesInfo info = client.fetchSeriesInfo(bookId);

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A null result is treated as a network failure: a toast
										// is shown and no screen opens.
										if (info == null) {
											UiHelper.showToast(MarketingActivity.this, R.string.net_error);
										} else {
											bundle.putInt("seriesid", info.getId());
											bundle.putString("series_logo_url", info.getLogo_path());
											bundle.putInt("bundle_id", info.getBundleId());
											bundle.putString("seriesname", info.getName());
											bundle.putString("content", info.getDesc());
											bundle.putString("publisher_name", info.getPublisher_name());
											bundle.putString("ages_text", info.getAges_text());
											bundle.putInt("is_vip_goods", finalVipFlag);
											intent.putExtras(bundle);
											MarketingActivity.this.startActivity(intent);
										}
									}
								});
							}
						}.start();
					} else {
						int parsedBookId;
						try {
							// booksId must parse as an int. If it does not, the link is still
							// consumed and nothing opens; booksId=42 opens book 42.
							parsedBookId = Integer.parseInt(bookId);
						} catch (NumberFormatException e) {
							return true;
						}
						intent.setClass(MarketingActivity.this, BookDetailActivity.class);
						bundle.putInt("book_id", parsedBookId);
						bundle.putInt("is_vip_goods", vipFlag);
						intent.putExtras(bundle);
						intent.putExtra("BOOK_DETAIL_FROM", getPageTitle());
						MarketingActivity.this.startActivity(intent);
					}
					return true;
				}
				// Any other scheme is left to the default WebViewClient handling.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error the failing page is replaced by an empty HTML document.
				webView.loadData("<html><body><h1></h1></body></html>", "text/html", "UTF-8");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			finish();
			// finish() only asks for the screen to close, so the event call after it still runs.
			AnalyticsUtils.trackEvent(this, "MarketingPageBackClick");
			break;
		case R.id.btn_share: {

			String tempUrl = "";
			// Pages opened from the splash screen or with MARKET_FLAG 1 get "&shared=1" appended,
			// so a URL ending in ?id=5 becomes ?id=5&shared=1. Otherwise the URL is shared as it
			// is.
			if (getIntent().getStringExtra(MARKET_FROM) != null && getIntent().getStringExtra(MARKET_FROM).equals("splash")) {
				tempUrl = marketUrl + "&shared=1";
			} else if (getIntent().getIntExtra(MARKET_FLAG, 0) == 1) {
				tempUrl = marketUrl + "&shared=1";
			} else {
				tempUrl = marketUrl;
			}
			WeiboShareDialog.newInstance(tempUrl, null, marketTitle, marketIntro).show(getFragmentManager(), "");
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back presses are logged under the same event name as the exit button.
		AnalyticsUtils.trackEvent(this, "MarketingPageBackClick");
	}

	@Override
	protected String getPageTitle() {
		// Also sent to the detail screens as their BOOK_DETAIL_FROM or SERIES_DETAIL_FROM value.
		return "活动页";
	}
}
