/*
 * Shows a titled page from the url argument in a WebView sized from the window width, with a back
 * button that calls goBack. The WebView is created in code in onViewCreated and reloads the url on
 * every resume. It pauses with the fragment and is destroyed in onDestroy.
 */
package com.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.app.R;
import com.daldaro.app.AppSettings;
import com.BriraRio.widget.ClickListener;
import android.widget.TextView;

public class TaskWebViewFragment extends BaseFragment {

    private ImageButton backButton;
    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getSafeContext()).inflate(R.layout.fragment_task_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = (ImageButton) view.findViewById(R.id.ftwBackBtn);
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                goBack();
            }
        });

        TextView titleView = (TextView) view.findViewById(R.id.ftwTitleView);
        FrameLayout container = (FrameLayout) view.findViewById(R.id.ftwWebViewContainer);

        // Width comes from the window attributes unless a window_width argument is passed.
        int windowWidth = this.getActivity().getWindow().getAttributes().width;
        if (getArguments() != null) {
            windowWidth = getArguments().getInt("window_width", windowWidth);
        }
        container.getLayoutParams().width = windowWidth;
        // Height keeps a fixed ratio to width. A tablet width of 1095 gives a height of 889, and a
        // phone width of 729 gives 1095.
        if (AppSettings.getInstance().isTablet()) {
            container.getLayoutParams().height = (int)(((float) windowWidth / 1095.0f) * 889.0f);
        } else {
            container.getLayoutParams().height = (int)(((float) windowWidth / 729.0f) * 1095.0f);
        }

        webView = new WebView(getSafeContext());
        container.addView(webView);

        // Set before the first load, which happens in onResume.
        webView.getSettings().setJavaScriptEnabled(true);
        if (getArguments() != null) {
            titleView.setText(getArguments().getString("title"));
        }
    }

    @Override
    public void onResume() {
        // Resumes the WebView and loads the url again each time, so coming back to the page starts
        // it over.
        webView.onResume();
        if (getArguments() != null) {
            webView.loadUrl(getArguments().getString("url"));
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The WebView is released here rather than in onDestroyView. The field is cleared so a
        // later call does not destroy it twice.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
