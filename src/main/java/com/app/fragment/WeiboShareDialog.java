/*
 * Share dialog that changes only the weibo text. Title and content are joined and their spaces
 * removed. The result is trimmed to a 140 budget in which the link counts half its length, and the
 * link is appended.
 */
package com.app.fragment;

import android.support.annotation.IdRes;

import com.app.R;

public class WeiboShareDialog extends ShareDialogFragment {

    public static WeiboShareDialog newInstance(String url, String imageUrl, String title, String content) {
        return withArgs(new WeiboShareDialog(), url, imageUrl, title, content);
    }

    @Override
    public String getShareContent(@IdRes int platformId) {
        String content;
        switch (platformId) {
            case R.id.weibo: {
                content = "";
                String shareText = content + getShareTitle(platformId) + "" + super.getShareContent(platformId);
                shareText = shareText.replace("", "").replace(" ", "");
                // For example, a 40-character link counts 20, so a 150-character text (170 in
                // total) is cut to 119 characters plus "..." before the link is added.
                if (140 < shareText.length() + getShareUrl(platformId).length() / 2) {
                    shareText = shareText.substring(0, 140 - getShareUrl(platformId).length() / 2 - 1) + "...";
                }
                content = (shareText + getShareUrl(platformId));
                break;
            }
            default: {
                content = super.getShareContent(platformId);
            }
        }

        return content;
    }
}
