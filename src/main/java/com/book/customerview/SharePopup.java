/*
 * Shows a popup of five share buttons and hands the chosen platform, link, title, text and image
 * to ShareHelper.share. showPopup, shareDiscovery and showFromView each build the popup through
 * createPopup, fill the shared fields shareType, shareUrl, title, imageUrl and shareText, then
 * show it. The single click listener reads those fields later, so they must be set before any
 * button is tapped. On a tap the popup closes and an analytics event is recorded. The Sina text is
 * then reworked, and WeChat or QQ taps stop with a toast when that app is missing.
 */
package com.book.customerview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.book.R;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ShareHelper;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.constants.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * @deprecated 共享窗口
 */
@Deprecated
public class SharePopup {
    /**
     * Held as a Context but cast back to Activity when sharing; the constructor only accepts an
     * Activity.
     */
    private Context activity;
    protected String shareUrl;
    private ShareType shareType;
    private String title;
    private String imageUrl;
    private String shareText;
    private ShareHelper.ShareCallback callback = null;

    protected PopupWindow popup;
    /**
     * Parent view for showAtLocation, looked up by root_share_pop in the activity's layout when
     * constructed.
     */
    protected View root;

    public enum ShareType {
        BOOK, SERIES, DISCOVERY ,MARKET
    }

    /**
     * Maps each button id to the platform passed to ShareHelper; the click listener looks entries
     * up by the tapped view's id.
     */
    private SparseArray<ShareHelper.SharePlatform> platformTypes = new SparseArray<ShareHelper.SharePlatform>() {{
        put(R.id.weixin_circle, ShareHelper.SharePlatform.WEIXIN_CIRCLE);
        put(R.id.weixin, ShareHelper.SharePlatform.WEIXIN);
        put(R.id.qq, ShareHelper.SharePlatform.QQ);
        put(R.id.qzone, ShareHelper.SharePlatform.QZONE);
        put(R.id.sina, ShareHelper.SharePlatform.SINA);
    }};
    /**
     * Analytics label for each button id, keyed the same way as platformTypes.
     */
    private SparseArray<String> platformNames = new SparseArray<String>() {{
        put(R.id.weixin_circle, "微信朋友圈分享");
        put(R.id.weixin, "微信好友分享");
        put(R.id.qq, "QQ好友分享");
        put(R.id.qzone, "QQ空间分享");
        put(R.id.sina, "新浪分享");
    }};

    View.OnClickListener clickListener=new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The popup is closed and the event recorded before the install checks, so a tap that
            // ends in a missing-app toast is still counted.
            dismissPopup(popup);
            //事件统计
            Map value = new HashMap<String, String>();
            value.put("platform", platformNames.get(view.getId()));
            // Every entry point sets shareType before the popup shows. Discovery shares are
            // recorded under their own event name, all others under the activity's class name.
            if(shareType.equals(ShareType.DISCOVERY)){
                value.put("discoveryName", title);
                AnalyticsUtils.trackEvent(activity, "ShareDiscovery", "FoundActivity", value);
            } else {
                value.put("bookName", title);
                AnalyticsUtils.trackEvent(activity, "分享事件", activity.getClass().getSimpleName(), value);
            }

            //分享文案和分享地址
            switch (view.getId()) {
                case R.id.sina:
                    if(shareType.equals(ShareType.DISCOVERY)) {
                        shareText = "我在@示例阅读馆 上发现了一篇不错的文章：《" + title + "》。分享给你看看：" + shareUrl;
                    }  else if(shareType.equals(ShareType.SERIES)){
                        // 系列分享沿用传入的文案
                    } else {
                        // For Sina the text becomes 《title》: followed by the text, with full-width
                        // and ASCII spaces removed; the link is appended afterwards.
                        String t = ("《" + title + "》:" + shareText).replace("　", "").replace(" ", "");
                        // The link counts as half its length against a 140-character cap. With a
                        // 60-character link and a 130-character t, 130 + 30 > 140, so t is cut to
                        // 140 - 30 - 1 = 109 characters plus "..." before the link is added.
                        if(140 < (t.length() + shareUrl.length()/2)) {
                            t = t.substring(0, 140-(shareUrl.length()/2) -1) + "...";
                        }
                        t = t+shareUrl;
                        shareText = t;
                    }
                    break;
                case R.id.weixin:
                    // Returning here skips ShareHelper.share entirely; the popup is already
                    // dismissed by then.
                    if(!CommonUtils.isWeChatInstalled(activity)) {
                        ToastUtils.show(activity, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                        return ;
                    }
                    break;
                case R.id.weixin_circle:
                    if(!CommonUtils.isWeChatInstalled(activity)) {
                        ToastUtils.show(activity, "未找到“微信”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                        return ;
                    }
                    break;
                case R.id.qq:
                    if(!CommonUtils.isQQInstalled(activity)) {
                        ToastUtils.show(activity, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                        return ;
                    }
                    break;
                case R.id.qzone:
                    if(!CommonUtils.isQQInstalled(activity)) {
                        ToastUtils.show(activity, "未找到“QQ”应用，请您确认安装后重试", Toast.LENGTH_SHORT);
                        return ;
                    }
                    break;
            }

            // Without an image URL, the app icon resource is shared instead.
            if(imageUrl != null) {
                ShareHelper.share((Activity)activity, platformTypes.get(view.getId()), imageUrl, shareUrl, title, shareText, callback);
            } else {
                ShareHelper.share((Activity)activity,  platformTypes.get(view.getId()), R.drawable.ic_icon, shareUrl, title, shareText, callback);
            }
        }
    };


    public SharePopup(Activity activity) {
        this.activity = activity;
        this.root = activity.findViewById(R.id.root_share_pop);
    }

    public void showPopup(String shareText, int leftMargin, int y,
                          int id, ShareType shareType, String imagePath, String title) {
        this.createPopup();

        this.shareType = shareType;
        // Book ids go into the book share page link and every other type into the series intro
        // link, with the id appended as is.
        this.shareUrl = (ShareType.BOOK.equals(shareType) ? "http://www.app.example/store/web/active/books/sharepage.php#" : "http://www.app.example/intro/products.html?series=") + id;
        this.title = title;
        this.imageUrl = imagePath;
        this.shareText = shareText;
        // The popup is centred on leftMargin: computeOffset shifts it left by half the estimated
        // width of the icon row.
        this.showAtLocation(leftMargin, y);
    }

    /**
     * Bundle of share fields for shareDiscovery. Its fields are public and mutable, and
     * shareDiscovery rewrites text in place.
     */
    public static class ShareContent implements Serializable{
        private static final long VERSION_UID = 5209337218093125405L;
        public String title;
        public String text;
        public String url;
        public String imageUrl;

        public ShareContent(String title, String text, String url, String imageUrl) {
            this.title = title;
            this.text = text;
            this.url = url;
            this.imageUrl = imageUrl;
        }
    }

    /**
     * 发现页分享
     * @param fromCard 用来定位popup在何处显示
     * @param content 包含分享内容
     * @return 当前对象
     */
    public SharePopup shareDiscovery(View fromCard, ShareContent content) {
        // The event carries content.text before the share-title prefix is added to it.
        AnalyticsUtils.trackEvent(activity, "发现页分享", content.text);
        if (AppUtils.isNetworkAvailable(activity)) {
            // A null content.title shows a toast and no popup; that value is what becomes shareUrl
            // below.
            if(content.title == null) {
                //不能进行分享
                UiHelper.showToast(activity, R.string.discovery_share_null);
            } else{
                // The x given is the card's left plus its parent's left, and the parent must be a
                // RelativeLayout for the cast to hold.
                int leftMargin = (int)fromCard.getLeft() + ((RelativeLayout)fromCard.getParent()).getLeft();
                content.text = activity.getString(R.string.share_title_tip) + content.text;
                this.shareType = ShareType.DISCOVERY;
                this.createPopup();
                this.shareUrl = content.title;
                this.title = content.text;
                this.imageUrl = content.url;
                this.shareText = content.imageUrl;
                this.showAsDropDown(fromCard, leftMargin, 0);
            }
        } else {
            UiHelper.showToast(activity, R.string.net_error);
        }
        // Returns this whether or not the popup was shown.
        return this;
    }

    /**
     * 显示分享弹出框
     * @param anchor 在这个View下方出现分享弹出框
     * @param shareTitle 分享的标题
     * @param shareText 分享的内容
     * @param shareUrl 分享的链接，只处理http和https开头的地址
     * @param shareImageUrl 分享的图标
     * @param shareType 分享的类型
     */
    public void showFromView(View anchor, String shareTitle, String shareText, final String shareUrl, String shareImageUrl, ShareType shareType) {
        // Links that do not start with http or https show nothing and leave the fields untouched.
        if(shareUrl.startsWith("http://") || shareUrl.startsWith("https://")) {
            this.shareType = shareType;
            this.createPopup();
            this.shareUrl = shareUrl;
            this.title = shareTitle;
            this.imageUrl = shareImageUrl;
            this.shareText = shareText;
            // Unlike the other entry points, this drops the popup straight below the anchor with
            // no centring offset.
            this.popup.showAsDropDown(anchor);
        }
    }

    /**
     * The callback goes to each ShareHelper.share call. It is null until set, and the method
     * returns this for chaining.
     */
    public SharePopup setCallback(ShareHelper.ShareCallback callback) {
        this.callback = callback;
        return this;
    }

    public void showAtLocation(int leftMargin, int y) {
        int[] xy = this.computeOffset(leftMargin, y);
        // Offsets are measured from the top-left, using root as the parent view.
        this.popup.showAtLocation(root, Gravity.LEFT | Gravity.TOP, xy[0], xy[1]);
    }

    public void showAsDropDown(View anchor, int leftMargin, int y) {
        int[] xy = this.computeOffset(leftMargin, y);
        this.popup.showAsDropDown(anchor, xy[0], xy[1]);
    }

    //让弹出框以给定位置居中：减去所有图标宽度与间距之和的一半
    private int[] computeOffset(int leftMargin, int y) {
        // Treats the content view as a LinearLayout of buttons, each counted as the icon width
        // plus 10dp. With 5 children, 48px icons and density 2, (240 + 100) / 2 = 170, so
        // leftMargin 300 becomes (int)(300 - 170.5) = 129. y passes through unchanged.
        int childCount = ((LinearLayout) popup.getContentView()).getChildCount();
        int shareIconWidth = (int) activity.getResources().getDimensionPixelSize(R.dimen.btn_share_icon_width);
        float containerIconPadding = 5 * 2 * childCount * activity.getResources().getDisplayMetrics().density;
        float fromViewMinusDimen = (shareIconWidth*childCount+containerIconPadding )/2.0F;
        leftMargin = (int)(leftMargin-(fromViewMinusDimen + 0.5F));
        return new int[] {leftMargin, y};
    }

    @SuppressLint("InflateParams")
    private void createPopup() {
        // Built once and reused. Later calls only refill the fields and show it again, so the
        // listeners all act on this single popup.
        if (popup == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView=inflater.inflate(R.layout.list_share, null, false);
            // Focusable so the popup receives key events, which the back-key listener below relies
            // on.
            popup = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(null);
            popup.setFocusable(true);
            popup.setFocusable(true);
            popup.setAnimationStyle(R.style.AnimationPreview);
            popup.update();

            popView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch reaching the content view closes the popup; returning false leaves
                    // the event unconsumed.
                    dismissPopup(popup);
                    return false;
                }
            });

            popView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode==KeyEvent.KEYCODE_BACK) {
                        dismissPopup(popup);
                    }
                    return false;
                }
            });

            popView.findViewById(R.id.sina).setOnClickListener(clickListener);
            popView.findViewById(R.id.weixin).setOnClickListener(clickListener);
            popView.findViewById(R.id.weixin_circle).setOnClickListener(clickListener);
            popView.findViewById(R.id.qq).setOnClickListener(clickListener);
            popView.findViewById(R.id.qzone).setOnClickListener(clickListener);
        }
    }

    /**
     * Does nothing when the popup was never built or is already hidden, so listeners may call it
     * repeatedly.
     */
    private void dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

}
