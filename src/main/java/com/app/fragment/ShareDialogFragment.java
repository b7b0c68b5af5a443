/*
 * Bottom-anchored dialog of share buttons. The arguments packed by withArgs supply the link,
 * image, title and content, and subclasses can rewrite these per platform through the getShare
 * hooks. onViewCreated gives every button one listener and hides four of them unless a matching
 * package is installed. A tap maps the button id to a ShareHelper platform, calls
 * onPlatformSelected, shares with the image URL or the app icon, then dismisses. onStart sizes the
 * window and loads shareImageUrl.
 */
package com.app.fragment;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.app.R;
import com.BriraRio.widget.ClickListener;
import com.book.utils.ShareHelper;

import java.util.List;

public class ShareDialogFragment extends ContextDialogFragment {

    /**
     * Argument keys that subclasses and their factories reuse.
     */
    public static final String SHARE_URL = "share_url";
    public static final String SHARE_IMAGE = "share_image";
    public static final String SHARE_TITLE = "share_title";
    public static final String SHARE_CONTENT = "share_content";

    protected String shareImageUrl;

    protected ImageButton wechatButton;
    protected ImageButton wechatMomentButton;
    protected ImageButton qqButton;
    protected ImageButton qzoneButton;
    protected ImageButton weiboButton;

    /**
     * Keyed by view id; subclasses read it in onPlatformSelected for analytics.
     */
    protected SparseArray<String> platformNames = new SparseArray<String>() {
        {
            put(R.id.weixin_circle, "");
            put(R.id.weixin, "微信好友分享");
            put(R.id.qq, "");
            put(R.id.qzone, "");
            put(R.id.sina, "");
        }
    };

    public static ShareDialogFragment createShare(String url, String imageUrl, String title, String content) {
        return withArgs(new ShareDialogFragment(), url, imageUrl, title, content);
    }

    /**
     * Generic so that each subclass factory gets its own type back without a cast.
     */
    protected static <T extends ShareDialogFragment> T withArgs(T shareDialog, String url, String imageUrl, String title, String content) {
        Bundle args = new Bundle();
        args.putString(SHARE_URL, url);
        args.putString(SHARE_IMAGE, imageUrl);
        args.putString(SHARE_TITLE, title);
        args.putString(SHARE_CONTENT, content);
        shareDialog.setArguments(args);
        return shareDialog;
    }

    private ClickListener platformClickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            // Stays INVALID for any id other than the five buttons.
            ShareHelper.SharePlatform platform = ShareHelper.SharePlatform.INVALID;
            switch (v.getId()) {
                case R.id.wechat:
                    platform = ShareHelper.SharePlatform.WEIXIN;
                    break;
                case R.id.wechatMoment:
                    platform = ShareHelper.SharePlatform.WEIXIN_CIRCLE;
                    break;
                case R.id.qq:
                    platform = ShareHelper.SharePlatform.QQ;
                    break;
                case R.id.qzone:
                    platform = ShareHelper.SharePlatform.QZONE;
                    break;
                case R.id.weibo:
                    platform = ShareHelper.SharePlatform.SINA;
                    break;
            }

            // Runs before the share is handed off, so subclass analytics are logged first.
            onPlatformSelected(v.getId());

            // A null image argument makes the share use the app icon drawable instead.
            if (shareImageUrl != null) {
                ShareHelper.share(getActivity(),
                        platform,
                        shareImageUrl,
                        getShareUrl(v.getId()),
                        getShareTitle(v.getId()),
                        getShareContent(v.getId()), null);
            } else {
                ShareHelper.share(getActivity(),
                        platform,
                        R.drawable.ic_icon,
                        getShareUrl(v.getId()),
                        getShareTitle(v.getId()),
                        getShareContent(v.getId()), null);
            }

            dismiss();
        }
    };

    /**
     * Hook for subclasses; it does nothing by default.
     */
    public void onPlatformSelected(@IdRes int platformId) {

    }

    /**
     * The platform id is ignored here; subclasses use it to vary the link or text per platform.
     */
    public String getShareUrl(@IdRes int platformId) {
        return getArguments().getString(SHARE_URL);
    }

    public String getShareTitle(@IdRes int platformId) {
        return getArguments().getString(SHARE_TITLE);
    }

    public String getShareContent(@IdRes int platformId) {
        return getArguments().getString(SHARE_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        wechatButton = (ImageButton) view.findViewById(R.id.wechat);
        wechatMomentButton = (ImageButton) view.findViewById(R.id.wechatMoment);
        qqButton = (ImageButton) view.findViewById(R.id.qq);
        qzoneButton = (ImageButton) view.findViewById(R.id.qzone);
        weiboButton = (ImageButton) view.findViewById(R.id.weibo);

        wechatButton.setOnClickListener(platformClickListener);
        wechatMomentButton.setOnClickListener(platformClickListener);
        qqButton.setOnClickListener(platformClickListener);
        qzoneButton.setOnClickListener(platformClickListener);
        weiboButton.setOnClickListener(platformClickListener);

        List<PackageInfo> installedInfos = view.getContext().getPackageManager().
                getInstalledPackages(0);
        // The four buttons are hidden first and shown again only for a matching package, and only
        // when the package list is obtained. The weibo button always stays visible.
        if (installedInfos != null) {
            wechatButton.setVisibility(View.GONE);
            wechatMomentButton.setVisibility(View.GONE);
            qqButton.setVisibility(View.GONE);
            qzoneButton.setVisibility(View.GONE);

            for (int i = 0; i < installedInfos.size(); i++) {
                String packageName = installedInfos.get(i).packageName;
                // One package name reveals the first pair of buttons and the other name reveals
                // the second pair.
                if (packageName.equals("com.tencent.mm")) {
                    wechatButton.setVisibility(View.VISIBLE);
                    wechatMomentButton.setVisibility(View.VISIBLE);
                } else if (packageName.equals("com.tencent.mobileqq")) {
                    qqButton.setVisibility(View.VISIBLE);
                    qzoneButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the title bar so that only the share layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.windowAnimations = R.style.AnimationEnterBottom;
            layoutParams.gravity = Gravity.BOTTOM;
            // -1 is MATCH_PARENT, so the dialog spans the full window width.
            layoutParams.width = -1;
            dialogWindow.setAttributes(layoutParams);
        }

        // Read here rather than at creation, so the image is known once the dialog has started.
        shareImageUrl = getArguments().getString(SHARE_IMAGE);
    }
}
