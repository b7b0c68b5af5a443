/*
 * Builds per-platform ShareInfo for a composition, for use by SharePopup through its provider
 * setter. The constructor fixes the id, message, app name, title resource and share title once.
 * Each getter then formats the share URL with that id and the "text" kind, and fills the same
 * title string resource with different arguments. The two WeChat getters put the app name in
 * brackets, the QQ ones leave it out, and getSinaShareInfo appends a suffix carrying the app name
 * and URL.
 */
package com.BriraRio.xuetang.constants;

import android.content.Context;

import com.BriraRio.R;
import com.BriraRio.data.ShareInfo;
import com.BriraRio.xuetang.api.ApiUrls;
import com.BriraRio.xuetang.data.CompositionInfo;

public class CompositionShareProvider implements SharePopup.ShareInfoProvider {

    private Context context;
    private String message;
    private String compositionId;
    private String shareTitle;
    private String appName;
    private int titleResId;

    public CompositionShareProvider(Context context, String message, CompositionInfo compositionInfo, String status) {
        this.context = context;
        // A null message becomes empty, so the formatted share text never shows the word null.
        if (message == null) {
            message = "";
        }
        this.message = message;
        this.compositionId = compositionInfo.getId() + "";

        appName = this.context.getString(R.string.neumedia_name);
        titleResId = R.string.xt_share_composition_wx_moment;

        // Only the "_word" status appends up to the first 50 characters of the composition text to
        // the title; for example, a 120-character text adds characters 0 to 49, and a 30-character
        // text adds all of it.
        if (status.equals("_word")) {
            String compositionSub = compositionInfo.getText().toString();
            if (compositionSub.length() > 50) {
                compositionSub = compositionSub.substring(0, 50);
            }
            this.shareTitle = compositionInfo.getTitle() + compositionSub;
        } else {
            this.shareTitle = compositionInfo.getTitle();
        }

    }

    @Override
    public ShareInfo getWechatMomentShareInfo() {
        String url = String.format(ApiUrls.COMPOSITION_SHARE_URL, compositionId, "text");
        String content = context.getString(titleResId, "【" + appName + "】", message, "");
        return new ShareInfo(url, content, R.drawable.xt_img_share_composition, shareTitle);
    }

    @Override
    public ShareInfo getWechatShareInfo() {
        String url = String.format(ApiUrls.COMPOSITION_SHARE_URL, compositionId, "text");
        String content = context.getString(titleResId, "【" + appName + "】", message, "");
        return new ShareInfo(url, content, R.drawable.xt_img_share_composition, shareTitle);
    }


    @Override
    public ShareInfo getQzoneShareInfo() {
        // The Qzone share reuses the QQ data unchanged.
        return getQqShareInfo();
    }

    @Override
    public ShareInfo getQqShareInfo() {
        String url = String.format(ApiUrls.COMPOSITION_SHARE_URL, compositionId, "text");
        String content = context.getString(titleResId, "", message, "");
        return new ShareInfo(url, content, R.drawable.xt_img_share_composition, shareTitle);
    }

    @Override
    public ShareInfo getSinaShareInfo() {
        String url = String.format(ApiUrls.COMPOSITION_SHARE_URL, compositionId, "text");
        String content = context.getString(titleResId, "", message, "更多精彩尽在" + appName + url);
        // The full content, link included, doubles as the Sina title.
        return new ShareInfo(url, content, R.drawable.xt_img_share_composition, content);
    }
}
