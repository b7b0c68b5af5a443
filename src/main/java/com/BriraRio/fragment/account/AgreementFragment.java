/*
 * Shows the user agreement page in a WebView, either embedded in UserCentreActivity's split layout
 * or as a standalone screen. The mode comes from onPreLoad, which follows the ROLE argument. When
 * embedded, both the on-screen back button and the activity's back handling route to goBack.
 * goBack hands the stored arguments back through fragmentSwitcher with result code 2 and then
 * unregisters the back listener. When standalone, going back finishes the activity.
 */
package com.BriraRio.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.BriraRio.R;
import com.BriraRio.activity.UserCentreActivity;

public class AgreementFragment extends BaseAccountFragment {
    /**
     * Registered with UserCentreActivity only in embedded mode, so that the activity's back press
     * reaches goBack.
     */
    private UserCentreActivity.BackListener centreCallback = new UserCentreActivity.BackListener() {
        @Override
        public void onBack() {
            goBack(false);
        }
    };

    private ImageButton backButton;
    private WebView webView;
    private Bundle arguments;

    /**
     * Stores the bundle that goBack returns to fragmentSwitcher. If this is never called, null is
     * passed.
     */
    public void setBackArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onPreLoad picks the split layout when role is 2, and the same check decides whether the
        // back listener is registered.
        rootView = inflater.inflate(onPreLoad() ? R.layout.fragment_agreement_split : R.layout.fragment_agreement, container, false);
        if (onPreLoad()) {
            ((UserCentreActivity) getActivity()).setBackListener(centreCallback);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
        webView = (WebView) rootView.findViewById(R.id.agreeWebview);
        // Loads a fixed agreement page address rather than a local resource.
        webView.loadUrl("http://downloads.example/downloads/user_agreement.html");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(true);
            }
        });

    }

    private void goBack(boolean byBackButton) {
        if (onPreLoad()) {
            // Without a fragmentSwitcher nothing happens in embedded mode, and the back listener
            // stays registered.
            if (fragmentSwitcher != null) {
                fragmentSwitcher.onFragmentResult(2, arguments, this);
                ((UserCentreActivity) getActivity()).setBackListener(null);
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

}
