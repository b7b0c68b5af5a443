/*
 * Shows one message from the fragment arguments: the "xt_intent_title" string as its title, the
 * "xt_intent_message_title" string formatted through CommonUtils.formatDateTime as its time, and
 * the "xt_intent_message_text" string as its body.
 */
package com.BriraRio.xuetang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.xuetang.constants.CommonUtils;

public class MessageDetailFragment extends ActionBarFragment {
    private TextView titleView, timeView, contentView;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_message_detail, container, false);
    }

    @Override
    public void bindViews(View fragment) {
        titleView = (TextView) fragment.findViewById(R.id.xtmessagedetailTitleTxtView);
        timeView = (TextView) fragment.findViewById(R.id.xtmessagedetailTimeTxtView);
        contentView = (TextView) fragment.findViewById(R.id.xtmessagedetailContentTxtView);
    }

    @Override
    public void setupViews(View fragment) {
        Bundle bundle = getArguments();
        // Without arguments the three text views are left as the layout defines them.
        if (bundle != null) {
            titleView.setText(bundle.getString("xt_intent_title"));
            timeView.setText(CommonUtils.formatDateTime(bundle.getString("xt_intent_message_title")));
            contentView.setText(bundle.getString("xt_intent_message_text"));
        }
    }

    @Override
    public String getPageName() {
        return null;
    }
}
