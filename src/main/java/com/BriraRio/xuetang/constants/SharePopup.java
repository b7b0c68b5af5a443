/*
 * Shows a bottom popup of share buttons and shares through ShareHelper when one is tapped. Each
 * button id maps to a ShareHelper platform. On a click, a set ShareInfoProvider supplies the URL,
 * title, content and image for that platform, after checking the target app is installed, and
 * overwrites data given through the constructor or setShareData. The runtime type of the image
 * picks the ShareHelper.share overload, then the popup closes. The context must be an Activity,
 * because it is cast to one when sharing.
 */
package com.BriraRio.xuetang.constants;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.data.ShareInfo;
import com.book.utils.AppUtils;
import com.book.utils.Logger;
import com.book.utils.ShareHelper;
import com.book.utils.ToastUtils;

/**
 * SharePopup
 */
public class SharePopup implements View.OnClickListener{

    /**
     * Created once in initPopup; show, dismiss and the dismiss listener all act on this instance.
     */
    private PopupWindow popupWindow;
    private Context context;

    // 分享内容
    private Object shareImage;
    /**
     * These fields and the image above are shared as stored only when no provider is set;
     * otherwise each click replaces them.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareContent;

    // 分享监听
    private ShareHelper.ShareCallback shareListener;
    private ShareInfoProvider shareInfoProvider;

    /**
     * Supplies data per platform; onClick calls exactly one getter, matching the tapped button.
     */
    public interface ShareInfoProvider {
        ShareInfo getSinaShareInfo();
        ShareInfo getQzoneShareInfo();
        ShareInfo getQqShareInfo();
        ShareInfo getWechatShareInfo();
        ShareInfo getWechatMomentShareInfo();
    }

    public enum SharePlatform {
        SINA,
        QZONE,
        QQ,
        WECHAT_MOMENT,
        WECHAT
    }

    /**
     * Maps each of the five button ids in the popup layout to its ShareHelper platform. initPopup
     * attaches the click listener to every key here, and onClick looks the tapped id up in this
     * map.
     */
    private SparseArray<ShareHelper.SharePlatform> platformByButtonId = new SparseArray<ShareHelper.SharePlatform>() {{
        put(com.BriraRio.R.id.xtpopupshareWechatMomentImageButton, ShareHelper.SharePlatform.WEIXIN_CIRCLE);
        put(com.BriraRio.R.id.xtpopupshareWechatImageButton, ShareHelper.SharePlatform.WEIXIN);
        put(com.BriraRio.R.id.xtpopupshareQqImageButton, ShareHelper.SharePlatform.QQ);
        put(com.BriraRio.R.id.xtpopupshareQzoneImageButton, ShareHelper.SharePlatform.QZONE);
        put(com.BriraRio.R.id.xtpopupshareSinaImageButton, ShareHelper.SharePlatform.SINA);
    }};


    /**
     * Share fields may all be null when a provider will be set before the popup is shown.
     */
    public SharePopup(Context context, Object shareImage, String shareUrl, String shareTitle, String shareContent) {
        super();

        this.context = context;
        setShareData(shareImage, shareUrl, shareTitle, shareContent);
        initPopup(context);
    }

    public SharePopup(Context context){
        this(context, null, null, null, null);
    }

    public void setShareData(Object shareImage, String shareUrl, String shareTitle, String shareContent) {
        this.shareImage = shareImage;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
    }

    private void initPopup(Context context){
        // Inflated against a detached parent so the layout params from the XML apply without
        // attaching the view.
        View view = LayoutInflater.from(this.context).inflate(R.layout.xt_popup_share, new RelativeLayout(context), false);

        // 构造一个PopupWindow，参数依次是加载的View，宽高，是否可获取焦点
        popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);

        // set background drawable
        // 这样设置能够使得外部点击后消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        popupWindow.setOutsideTouchable(true);

        // Every mapped button must exist in the inflated layout, since the found view is used
        // directly.
        for (int i = 0; i < platformByButtonId.size(); i++) {
            View button = view.findViewById(platformByButtonId.keyAt(i));
            button.setOnClickListener(this);
        }
    }

    public void setShareListener(ShareHelper.ShareCallback shareListener) {
        this.shareListener = shareListener;
    }

    public void setShareInfoProvider(ShareInfoProvider shareInfoProvider) {
        this.shareInfoProvider = shareInfoProvider;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Anchors the popup at the bottom of the parent's window, at full width.
     */
    public void show(View parent){
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss(){
        popupWindow.dismiss();
    }

    int position;
    /**
     * Hides the soft keyboard first, then resolves share data for the tapped button's platform and
     * shares.
     */
    @Override
    public void onClick(View view) {
        // 分享逻辑
        // 隐藏键盘
        AppUtils.hideSoftInput(view.getContext());

        // 判断是否已经安装客户端
        if (shareInfoProvider != null) {
            ShareInfo shareInfo = null;
            // Only the five mapped buttons carry this listener, so the lookup always finds a
            // platform.
            switch (platformByButtonId.get(view.getId())) {
                case WEIXIN_CIRCLE:
                    shareInfo = shareInfoProvider.getWechatMomentShareInfo();
                    // The provider is queried before the install check; if the app is missing, a
                    // toast is shown and the popup stays open without sharing.
                    if (!CommonUtils.isWeChatInstalled(context)) {
                        ToastUtils.showToast(context, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                        return;
                    }
                    break;
                case WEIXIN:
                    shareInfo = shareInfoProvider.getWechatShareInfo();
                    if (!CommonUtils.isWeChatInstalled(context)) {
                        ToastUtils.showToast(context, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                        return;
                    }
                    break;
                case QQ:
                    shareInfo = shareInfoProvider.getQqShareInfo();
                    if (!CommonUtils.isQQInstalled(context)) {
                        ToastUtils.showToast(context, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                        return;
                    }
                    break;
                case QZONE:
                    shareInfo = shareInfoProvider.getQzoneShareInfo();
                    if (!CommonUtils.isQQInstalled(context)) {
                        ToastUtils.showToast(context, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                        return;
                    }
                    break;
                case SINA:
                    // The Sina share has no install check and always proceeds.
                    shareInfo = shareInfoProvider.getSinaShareInfo();
                    break;
                default:
                    ToastUtils.showToast(context, "未处理的平台");
                    return;
            }
            // Provider output overwrites the stored fields, which keep these values until the next
            // click or setShareData call.
            setShareData(shareInfo.image, shareInfo.url, shareInfo.title, shareInfo.content);
        }
        // 执行分享
        if (shareImage instanceof Integer) {
            // An Integer image, such as a drawable resource id, goes to the int overload.
            ShareHelper.share((Activity) context,
                    platformByButtonId.get(view.getId()),
                    (int)shareImage,
                    shareUrl,
                    shareTitle,
                    shareContent,
                    shareListener);
        } else if (shareImage instanceof String) {
            ShareHelper.share((Activity) context,
                    platformByButtonId.get(view.getId()),
                    (String)shareImage,
                    shareUrl,
                    shareTitle,
                    shareContent,
                    shareListener);
        } else if (shareImage instanceof Bitmap) {
            ShareHelper.share((Activity) context,
                    platformByButtonId.get(view.getId()),
                    (Bitmap)shareImage,
                    shareUrl,
                    shareTitle,
                    shareContent,
                    shareListener);
        } else {
            // Any other image type, including null, shares nothing but still dismisses the popup.
            Logger.error("SharePopup", "未处理的图片类型");
        }
        dismiss();
    }
}
