/*
 * Share dialog for a discovery item. It puts a string-resource prefix before every shared title,
 * logs analytics when attached and on each platform choice, and builds its own weibo text that
 * embeds the title and the link. Every other platform falls back to the content stored by the base
 * dialog.
 */
package com.app.fragment;

import android.content.Context;
import android.support.annotation.IdRes;

import com.app.R;
import com.book.utils.AnalyticsUtils;
import com.taobao.accs.ACCSManager;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryShareDialog extends ShareDialogFragment {

    public static DiscoveryShareDialog createInstance(String title, String url, String content, String imageUrl) {
        // Callers pass the title first; it is reordered here into the url, image, title, content
        // order that withArgs expects.
        return withArgs(new DiscoveryShareDialog(), url, imageUrl, title, content);
    }

    @Override
    public void attachContext(Context context) {
        super.attachContext(context);
        // Logs the prefixed title of platform 0 as soon as the dialog gets its context, before any
        // button is tapped.
        AnalyticsUtils.trackEvent(context, "", getShareTitle(0));
    }

    @Override
    public void onPlatformSelected(@IdRes int platformId) {
        Map<String, String> eventNames = new HashMap<>();
        eventNames.put("platform", platformNames.get(platformId));
        eventNames.put("discoveryName", getShareTitle(platformId));

        AnalyticsUtils.trackEvent(ACCSManager.mContext, "ShareDiscovery", "FoundActivity", eventNames);
    }

    @Override
    public String getShareTitle(@IdRes int platformId) {
        // Every title this dialog hands out carries the resource prefix, including those used in
        // analytics and in the weibo text.
        return getString(R.string.share_title_tip) + super.getShareTitle(platformId);
    }

    @Override
    public String getShareContent(@IdRes int platformId) {
        String content;
        switch (platformId) {
            case R.id.weibo: {
                content = "我在@示例阅读 上发现了一篇不错的文章：《" + getShareTitle(platformId) + "》。分享给你看看：" + getShareUrl(platformId);
                break;
            }
            default: {
                content = super.getShareContent(platformId);
            }
        }

        return content;
    }
}
