/*
 * Shows a web page in a WebView and lays an overlay over it that holds either a progress bar or an
 * error image. The start URL comes from the fragment arguments, and later URLs arrive through
 * loadUrl or loadUrlWithOffset. Link clicks pass through shouldOverrideUrlLoading: "neuchild"
 * links carrying booksType and booksId open native book or series screens, and every other URL
 * loads in the same WebView. The shared hasError flag is cleared when a page starts, set by
 * onReceivedError and read in onPageFinished, so a failed load ends with the error image showing.
 * The leftMargin field, set by loadUrlWithOffset, shifts the overlay in both showLoading and
 * showError.
 */
package com.BriraRio.fragment.discovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.R;
import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.activity.SeriesDetailActivity;
import com.BriraRio.data.SeriesInfo;
import com.app.fragment.BaseFragment;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;

public class DiscoveryDetailFragment extends BaseFragment {

    private Context context;
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView errorImageView;
    private RelativeLayout helperLayout;
    private BookstoreClient loader;
    /**
     * Pixel offset copied into the overlay's left margin on every showLoading and showError call;
     * loadUrl resets it to 0.
     */
    private int leftMargin = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_discovery_detail,
                container, false);
        initViews(rootView);

        return rootView;
    }

    /**
     * True once onReceivedError has fired for the page now loading; the WebViewClient callbacks
     * both write it and read it.
     */
    private boolean hasError = false;

    private void initViews(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.discoverydetailWebView);
        helperLayout = (RelativeLayout) rootView
                .findViewById(R.id.discoverydetailHelperRLayout);
        errorImageView = (ImageView) rootView
                .findViewById(R.id.discoverydetailErrorImageView);
        progressBar = (ProgressBar) rootView
                .findViewById(R.id.discoverydetailProgressBar);

        // JavaScript and DOM storage are on for every page shown here, and LOAD_DEFAULT lets the
        // WebView use its cache under normal HTTP rules.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView reports progress from 0 to 100, and the value is passed straight to the
                // progress bar.
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri wuri = Uri.parse(url);
                // links with the "neuchild" scheme open native book or series pages
                if (wuri.getScheme().equals("neuchild")) {
                    Intent intent = new Intent();
                    final String booksType = wuri.getQueryParameter("booksType");
                    final String bookId = wuri.getQueryParameter("booksId");
                    // Stays 0 when isVipGoods is absent, equals "undefined" or is not an integer;
                    // for example "1" gives 1 and "abc" gives 0.
                    int isVip = 0;
                    // A neuchild link missing booksType or booksId opens nothing, yet the method
                    // still returns true, so the click is consumed.
                    if (booksType != null && bookId != null) {
                        String strVip = wuri.getQueryParameter("isVipGoods");
                        if (strVip != null && !strVip.equals("undefined")) {
                            try {
                                isVip = Integer.parseInt(strVip);
                            } catch (NumberFormatException e) {
                                isVip = 0;
                            }
                        }

                        Bundle bundle;
                        if (booksType.equals("bundle") || booksType.equals("series")) {
                            // Copied into a final local so the anonymous thread and the Runnable
                            // can read it.
                            final int finalIsVip = isVip;
                            // fetchSeriesInfo runs on a separate thread, and its result is posted
                            // to the main looper, where the toast or the activity launch happens.
                            new Thread() {
                                @Override
                                public void run() {
                                    // Replaces the loader field on every series click.
                                    loader = new BookstoreClient(context);
                                    final SeriesInfo info = loader.fetchSeriesInfo(bookId);

                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null result counts as a network error: a toast
                                            // appears and no screen opens.
                                            if (info == null) {
                                                UiHelper.showToast(context,
                                                        getString(R.string.net_error));
                                            } else {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("seriesid", info.getId());
                                                bundle.putString("series_logo_url",
                                                        info.getLogo_path());
                                                bundle.putInt("bundle_id", info.getBundleId());

                                                bundle.putString("seriesname",
                                                        info.getName());
                                                bundle.putString("content", info.getDesc());
                                                bundle.putString("publisher_name",
                                                        info.getPublisher_name());
                                                bundle.putString("ages_text",
                                                        info.getAges_text());
                                                bundle.putInt("is_vip_goods", finalIsVip);
                                                // The series fields and the VIP flag travel to
                                                // SeriesDetailActivity as extras, together with this
                                                // fragment's page name.
                                                intent.setClass(context, SeriesDetailActivity.class);
                                                intent.putExtra("SERIES_DETAIL_FROM",
                                                        getPageName());
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }.start();
                        } else {
                            // Any booksType other than bundle or series is treated as a single
                            // book whose booksId must parse as an int; for example "42" opens book
                            // 42, and "x42" silently consumes the click.
                            int parsedBookId;
                            try {
                                parsedBookId = Integer.parseInt(bookId);
                            } catch (NumberFormatException e) {
                                return true;
                            }
                            bundle = new Bundle();
                            bundle.putInt("book_id", parsedBookId);
                            bundle.putInt("is_vip_goods", isVip);
                            intent.setClass(context, BookDetailActivity.class);
                            intent.putExtras(bundle);
                            intent.putExtra("BOOK_DETAIL_FROM", getPageName());
                            startActivity(intent);
                        }
                    }
                } else {
                    // Any other scheme loads inside this WebView instead of leaving the app.
                    view.loadUrl(url);
                }

                // Every branch returns true, so the WebView never handles a clicked URL on its
                // own.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared at each page start so an error from an earlier page does not carry over.
                hasError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The overlay is hidden first, and if an error came in during this load, showError
                // shows it again with the error image.
                showLoading(false);
                if (hasError) {
                    showError(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Setting the flag keeps the error image up, because onPageFinished would
                // otherwise hide the overlay after the error.
                hasError = true;
                showError(true);
            }
        });

        // Without arguments, or with no "discovery_key_url", nothing is shown until a caller
        // invokes loadUrl.
        Bundle bundle = getArguments();

        if (bundle != null) {
            String url = bundle.getString("discovery_key_url", null);
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        loadUrlWithOffset(url, 0);
    }

    /**
     * Stores the offset and shows the loading overlay. The page loads only when the network is
     * available and url is non-null; otherwise the error image shows at once. For example, an
     * offset of 450 moves the overlay 450 px right.
     */
    public void loadUrlWithOffset(String url, int offset) {
        leftMargin = offset;
        showLoading(true);

        if (AppUtils.isNetworkAvailable(getActivity()) && url != null) {
            if (webView != null)
                webView.loadUrl(url);
        } else {
            showError(true);
        }
    }

    @Override
    public void onPause() {
        hideKeyboard();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Switching to about:blank stops the current page before the view goes away.
        webView.loadUrl("about:blank");

        super.onDestroyView();
    }

    /**
     * The margin is written into the existing layout params object, so it applies on the next
     * layout pass. The progress bar shows, the error image hides, and the flag decides whether the
     * overlay is visible.
     */
    private void showLoading(boolean flag) {
        ((RelativeLayout.LayoutParams) helperLayout.getLayoutParams()).leftMargin = leftMargin;

        progressBar.setVisibility(View.VISIBLE);
        errorImageView.setVisibility(View.GONE);
        helperLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirror of showLoading: the progress bar hides and the error image shows, using the same
     * margin and visibility rule.
     */
    private void showError(boolean flag) {
        ((RelativeLayout.LayoutParams) helperLayout.getLayoutParams()).leftMargin = leftMargin;

        progressBar.setVisibility(View.GONE);
        errorImageView.setVisibility(View.VISIBLE);
        helperLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPageName() {
        return null;
    }
}
