/*
 * Shows a web page for the current user in a WebView built at runtime. onViewCreated adds the
 * WebView to the layout's container, enables JavaScript, keeps navigation inside the view, and
 * loads SHARE_URL followed by the user id, Base64-encoded and then URL-encoded. Closing goes
 * through the listener given to setListener, and onDestroyView releases the WebView.
 */
package com.BriraRio.fragment.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.UserCentreActivity;
import com.daldaro.app.AppSettings;
import com.BriraRio.fragment.account.FragmentCallbacks;
import com.book.utils.AppUtils;
import com.book.utils.Base64Util;

public class LevelWebFragment extends FragmentCallbacks {

    /**
     * The host prefix is picked once, when the class loads, from AppSettings debug mode; the
     * encoded user id is appended to the end at load time.
     */
    private static final String SHARE_URL = "http://" + (AppSettings.getInstance().isDebugMode() ? "test" : "www") + ".demo-app.example/store/web/active/medal/share.php?act=list4level&uid=*";

    /**
     * Set by the caller through setListener; closePage reports to this listener rather than to an
     * inherited one.
     */
    private OnFragmentResultListener listener;
    private ImageButton backButton;
    private TextView titleView;
    private LinearLayout containerLayout;
    private WebView webView;

    public void setListener(OnFragmentResultListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_level_and_title, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When hosted by UserCentreActivity, its back action goes to backListener until closePage
        // clears it.
        if (isInUserCentre()) {
            ((UserCentreActivity) getActivity()).setBackListener(backListener);
        }

        backButton = (ImageButton) view.findViewById(R.id.btn_back_login);
        titleView = (TextView) view.findViewById(R.id.titleText);
        containerLayout = (LinearLayout) view.findViewById(R.id.containerLayout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage(true);
            }
        });

        // Built in code with the activity as context and sized to fill the container.
        webView = new WebView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLayout.addView(webView, params);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Each requested URL is loaded into this same WebView, and the super call's return
            // value is passed through.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 重定向
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Without a current user nothing is loaded and the page stays blank.
        if (getCurrentUser() != null) {
            // The id is turned into text, Base64-encoded, then URL-encoded so it can follow the
            // last query parameter of the address.
            webView.loadUrl(SHARE_URL + AppUtils.urlEncode(Base64Util.encodeBase64("" + getCurrentUser().getUserId())));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Destroys the WebView once the view is torn down, so it does not outlive the fragment's
        // views.
        webView.destroy();
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * In the user centre, reports result 0 to listener and clears the back listener, both only
     * when listener is set; otherwise finishes the activity.
     */
    private void closePage(boolean animated) {
        if (isInUserCentre()) {
            if (listener != null) {
                listener.onFragmentResult(0, null, LevelWebFragment.this);
                ((UserCentreActivity) getActivity()).setBackListener(null);
            }
        } else {
            getActivity().finish();
        }
    }

    private UserCentreActivity.BackListener backListener = new UserCentreActivity.BackListener() {
        @Override
        public void onBack() {
            closePage(false);
        }
    };
}
