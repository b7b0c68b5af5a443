package com.BriraRio.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.BriraRio.activity.MedalViewActivity;
import com.BriraRio.data.MedalList;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;

/**
 * 我的勋章：已获得的勋章（achievement/gotMedal）和进行中的勋章（achievement/gettingMedal）
 */
public class MedalFragment extends BaseUserFragment {
    private static final int COLUMNS = 4;
    private LinearLayout gotLayout, gettingLayout;
    private RequestManager requestManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(root);
        root.addView(createLabel("已获得的勋章"));
        gotLayout = new LinearLayout(context);
        gotLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(gotLayout);
        root.addView(createLabel("进行中的勋章"));
        gettingLayout = new LinearLayout(context);
        gettingLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(gettingLayout);

        requestManager = new RequestManager(context, this);
        loadMedals(Urls.GOT_MEDAL_URL, gotLayout, false);
        loadMedals(Urls.GETTING_MEDAL_URL, gettingLayout, true);
        return scroll;
    }

    private TextView createLabel(String text) {
        TextView label = new TextView(context);
        int pad = AppUtils.dpToPx(12, context);
        label.setPadding(pad, pad, pad, pad);
        label.setText(text);
        return label;
    }

    private void loadMedals(String url, final LinearLayout target, final boolean getting) {
        requestManager.request(1, url, RequestParams.buildUserParams(currentUser.getUserId()), MedalList.class,
                new RequestCallback<MedalList>(context) {
                    @Override
                    public void onSuccess(MedalList data) {
                        super.onSuccess(data);
                        if (data != null && data.getMedal() != null) {
                            showMedals(target, data, getting);
                        }
                    }
                });
    }

    private void showMedals(LinearLayout target, MedalList data, final boolean getting) {
        target.removeAllViews();
        int size = AppUtils.dpToPx(72, context);
        LinearLayout row = null;
        for (int i = 0; i < data.getMedal().size(); i++) {
            final MedalList.Medal medal = data.getMedal().get(i);
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                target.addView(row);
            }
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(context);
            ImageLoader2.getInstance().displayImage(getting ? medal.getPicSmallGrayUrl() : medal.getPicSmallUrl(),
                    icon, ImageLoader2.ImageType.NONE);
            item.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setText(medal.getTitle());
            item.addView(name);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MedalViewActivity.class);
                    intent.putExtra(MedalViewActivity.MEDAL, medal);
                    intent.putExtra(MedalViewActivity.IS_GETTING, getting);
                    startActivity(intent);
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
