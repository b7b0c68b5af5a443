package com.book.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.taobao.accs.ACCSManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

/**
 * 第三方分享、登录与推送别名.
 * 微信分享经微信SDK发出, QQ/QZone/微博分享和第三方登录经友盟分享SDK; 结果转给调用方的回调.
 */
public class ShareHelper {

    private static final String TAG = "ShareHelper";

    /** 微信开放平台的应用ID */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public enum SharePlatform {
        WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, INVALID
    }

    public interface ShareCallback {
        void onComplete(SharePlatform platform);

        void onError(SharePlatform platform, Throwable t);

        void onCancel(SharePlatform platform);
    }

    public interface LoginCallback {
        void onComplete(SharePlatform platform, String username, String name);

        void onError();

        void onCancel();
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static IWXAPI wxApi;

    public static void init(Context context) {
        ACCSManager.mContext = context.getApplicationContext();
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    public static IWXAPI getWXApi() {
        return wxApi;
    }

    /** 分享SDK的Activity结果入口 */
    public static UMShareAPI getShareApi(Activity activity) {
        return UMShareAPI.get(activity);
    }

    public static String getPlatformName(SharePlatform platform) {
        switch (platform) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            case SINA:
                return "新浪微博";
            default:
                return "";
        }
    }

    public static void share(Activity activity, SharePlatform platform, int imageRes, String url,
                             String title, String content, ShareCallback callback) {
        if (isWeixin(platform)) {
            shareToWeixin(platform, BitmapFactory.decodeResource(activity.getResources(), imageRes), url, title, content, callback);
        } else {
            share(activity, platform, new UMImage(activity, imageRes), url, title, content, callback);
        }
    }

    public static void share(Activity activity, final SharePlatform platform, String imageUrl, final String url,
                             final String title, final String content, final ShareCallback callback) {
        if (!isWeixin(platform)) {
            share(activity, platform, new UMImage(activity, imageUrl), url, title, content, callback);
            return;
        }
        ImageLoader2.getInstance().loadImage(imageUrl, new ImageLoader2.ImageLoadListener() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap image) {
                shareToWeixin(platform, image, url, title, content, callback);
            }

            @Override
            public void onLoadFailed(String uri, View view) {
                shareToWeixin(platform, null, url, title, content, callback);
            }
        });
    }

    public static void share(Activity activity, SharePlatform platform, Bitmap image, String url,
                             String title, String content, ShareCallback callback) {
        if (isWeixin(platform)) {
            shareToWeixin(platform, image, url, title, content, callback);
        } else {
            share(activity, platform, new UMImage(activity, image), url, title, content, callback);
        }
    }

    public static void authorize(Activity activity, final SharePlatform platform, final LoginCallback callback) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.valueOf(platform.name()), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                callback.onComplete(platform, data.get("uid"), data.get("name"));
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {
                Logger.w(TAG, getPlatformName(platform) + " sign-in failed: " + t.getMessage());
                callback.onError();
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                callback.onCancel();
            }
        });
    }

    /** 用户切换后更新推送别名(推送服务未接入, 只记录) */
    public static void onUserChanged(Context context, User oldUser) {
        User current = new UserDbManager(context).getCurrentUser();
        Logger.i(TAG, "push alias " + (oldUser == null ? "-" : String.valueOf(oldUser.getUserId()))
                + " -> " + (current == null ? "-" : String.valueOf(current.getUserId())));
    }

    public static void updatePushAlias(Context context, User oldUser) {
        onUserChanged(context, oldUser);
    }

    private static boolean isWeixin(SharePlatform platform) {
        return platform == SharePlatform.WEIXIN || platform == SharePlatform.WEIXIN_CIRCLE;
    }

    /** 微信会话/朋友圈: 发给微信客户端的网页消息; 微信不回报用户是否真的分享, 请求送出即算完成 */
    private static void shareToWeixin(final SharePlatform platform, Bitmap thumb, String url, String title,
                                      String content, final ShareCallback callback) {
        final boolean installed = wxApi.isWXAppInstalled();
        boolean sent = false;
        if (installed) {
            WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
            message.title = title;
            message.description = content;
            if (thumb != null) {
                message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "share" + System.currentTimeMillis();
            req.message = message;
            req.scene = platform == SharePlatform.WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            sent = wxApi.sendReq(req);
        }
        if (callback == null) {
            return;
        }
        final boolean done = sent;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    callback.onComplete(platform);
                } else {
                    callback.onError(platform, new IllegalStateException(getPlatformName(platform) + (installed ? " 分享失败" : " 未安装")));
                }
            }
        });
    }

    /** QQ/QQ空间/微博: 经友盟分享; 有链接时分享网页, 否则分享文字和图片 */
    private static void share(Activity activity, final SharePlatform platform, UMImage image, String url, String title,
                              String content, final ShareCallback callback) {
        ShareAction action = new ShareAction(activity).setPlatform(SHARE_MEDIA.valueOf(platform.name()));
        if (TextUtils.isEmpty(url)) {
            action.withText(content).withMedia(image);
        } else {
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setDescription(content);
            web.setThumb(image);
            action.withMedia(web);
        }
        action.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onResult(SHARE_MEDIA media) {
                if (callback != null) {
                    callback.onComplete(platform);
                }
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable t) {
                Logger.w(TAG, getPlatformName(platform) + " share failed: " + t.getMessage());
                if (callback != null) {
                    callback.onError(platform, t);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                if (callback != null) {
                    callback.onCancel(platform);
                }
            }
        }).share();
    }
}
