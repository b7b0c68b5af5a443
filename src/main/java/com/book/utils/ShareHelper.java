package com.book.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.taobao.accs.ACCSManager;

/**
 * 第三方分享、登录与推送别名.
 * 微信/QQ/微博的分享与登录都要通过各自客户端完成, 本构建不带这些SDK:
 * 每次请求都经回调答复"客户端未安装", 由调用方自己的失败流程处理.
 */
public class ShareHelper {

    private static final String TAG = "ShareHelper";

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

    /** 分享SDK的Activity结果入口; 没有进行中的分享会话, 无需处理 */
    public static class ShareApi {
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final ShareApi shareApi = new ShareApi();

    public static void init(Context context) {
        ACCSManager.mContext = context.getApplicationContext();
    }

    public static ShareApi getShareApi(Activity activity) {
        return shareApi;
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
        notInstalled(platform, callback);
    }

    public static void share(Activity activity, SharePlatform platform, String imageUrl, String url,
                             String title, String content, ShareCallback callback) {
        notInstalled(platform, callback);
    }

    public static void share(Activity activity, SharePlatform platform, Bitmap image, String url,
                             String title, String content, ShareCallback callback) {
        notInstalled(platform, callback);
    }

    public static void authorize(Activity activity, final SharePlatform platform, final LoginCallback callback) {
        Logger.w(TAG, getPlatformName(platform) + " not installed, sign-in unavailable");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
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

    private static void notInstalled(final SharePlatform platform, final ShareCallback callback) {
        Logger.w(TAG, getPlatformName(platform) + " not installed, share unavailable");
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(platform, new IllegalStateException(getPlatformName(platform) + " 未安装"));
            }
        });
    }
}
