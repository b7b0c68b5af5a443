/*
 * Routes deep links and app-wide actions for activities. handleSchemeIntent reads the URI of the
 * launching intent, opens the screen that matches its path, then clears the URI so the link is
 * acted on once. Series links fetch data on a worker thread and start the detail screen back on
 * the UI thread. handleBackPress keeps a static flag, so a second press within two seconds clears
 * the cache and resets MainApplication state. The other helpers sync a temporary user with the
 * server, close an activity from an empty view, and open the system app-details settings page.
 */
package com.book.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.book.R;
import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.activity.MarketingActivity;
import com.BriraRio.activity.RecommendDetailActivity;
import com.BriraRio.activity.SeriesDetailActivity;
import com.BriraRio.activity.SharePlatformActivity;
import com.BriraRio.activity.UserCentreActivity;
import com.daldaro.app.MainApplication;
import com.book.customerview.BasePopup;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.SeriesInfo;
import com.BriraRio.data.User;
import com.bookstore.onlineupdate.BookstoreClient;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Desc 1.handleSchemeIntent()方法汇总；<br>
 * 2.handleBackPress()方法汇总；<br>
 * 3.openAppSettings()打开应用详情设置页；<br>
 *
 */
public class AppRouter {

    /**
     * Shared by all activities. It is set on the first back press and cleared by a timer 2000 ms
     * later.
     */
    private static boolean exitPending;

    /**
     * Replaced with a fresh client each time a series lookup thread runs.
     */
    private static BookstoreClient bookService;
    public static BasePopup customDialog = null;

    /**
     * 未同步时向服务端提交当前用户，成功后同步应用数据；返回是否已同步
     */
    public static boolean checkAndApplyUpdate(Context context, boolean appSynced) {

        BookstoreClient client = new BookstoreClient(context);

        // The server is contacted only when not yet synced. On any reply other than "successful"
        // the flag stays false, so a later call retries.
        if (!appSynced) {
            UserDbManager dbManager = new UserDbManager(context);
            User tmpUser = dbManager.getCurrentUser();
            // Putting the constant first means a null reply counts as failure instead of throwing.
            // syncUserData runs only after the server accepts the user.
            if ("successful".equals(client.registerTempUser(tmpUser, true))) {
                ((MainApplication) context.getApplicationContext()).syncUserData();
                appSynced = true;
            }
        }

        return appSynced;
    }

    /**
     * Desc 处理SchemeIntent，涵盖外链推广、分享等行为；
     * 1）/booksInfo 图书信息-查看详情；
     * 2）/share 分享；
     * 3）/coupon 优惠券-打开用户中心；
     * 4) /publisher 出版社分类页面；
     * 5) /market 营销页面；
     */
    public static void handleSchemeIntent(final Activity context, View schemeView) {
        // Returns early for launches that carry no URI.
        if (context.getIntent() == null || context.getIntent().getData() == null) {
            return;
        }

        final Uri uri = context.getIntent().getData();

        String path = uri.getPath();

        if (path.equals("/booksInfo")) {
            // Without a booksType parameter nothing opens, but the URI is still cleared at the
            // end.
            if (uri.getQueryParameterNames().contains("booksType")) {
                String type = uri.getQueryParameter("booksType");
                // Both bundle and series links are resolved through fetchSeriesInfo with booksId.
                // The lookup runs off the UI thread, and the uri it reads is a final local, so
                // clearing the intent data later does not affect it.
                if (type.equals("bundle") || type.equals("series")) {
                    new Thread() {
                        @Override
                        public void run() {
                            bookService = new BookstoreClient(context);
                            final SeriesInfo seriesInfo = bookService.fetchSeriesInfo(uri.getQueryParameter("booksId"));

                            // The toast and the activity start are posted back to the UI thread.
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // A null result is treated as a network failure: a toast is
                                    // shown and nothing opens.
                                    if (seriesInfo == null) {
                                        UiHelper.showToast(context, context.getString(R.string.net_error));
                                    } else {
                                        Intent it_and_detail = new Intent(context,
                                                SeriesDetailActivity.class);
                                        Bundle intent_bundle = new Bundle();
                                        intent_bundle.putInt("seriesid", seriesInfo.getId());
                                        intent_bundle.putString("series_logo_url", seriesInfo.getLogo_path());
                                        intent_bundle.putInt("bundle_id", seriesInfo.getBundleId());
                                        intent_bundle.putString("seriesname", seriesInfo.getName());
                                        intent_bundle.putString("content", seriesInfo.getDesc());
                                        intent_bundle.putString("publisher_name", seriesInfo.getPublisher_name());
                                        intent_bundle.putString("ages_text", seriesInfo.getAges_text());

                                        it_and_detail.putExtras(intent_bundle);
                                        it_and_detail.putExtra("SERIES_DETAIL_FROM", "scheme");
                                        context.startActivity(it_and_detail);
                                    }
                                }
                            });

                        }
                    }.start();
                } else {
                    // Any other booksType reuses the incoming intent, retargeted to
                    // BookDetailActivity, so its URI and extras travel along. The booksId is
                    // converted with AppUtils.toGoodsId.
                    Intent i = context.getIntent();
                    i.setClass(context, BookDetailActivity.class);
                    i.putExtra("BOOK_DETAIL_FROM", "scheme");
                    i.putExtra("book_id", AppUtils.toGoodsId(uri.getQueryParameter("booksId")));
                    context.startActivity(i);
                }
            }

            // /share 分享
        } else if (path.equals("/share")) {
            Intent intent = new Intent(context, SharePlatformActivity.class);
            // Passes share type 4 and the simple class name of the calling activity to the share
            // screen.
            intent.putExtra("share_type", 4);
            intent.putExtra("share_host_activity", context.getClass().getSimpleName());
            context.startActivity(intent);

        } else if (path.equals("/coupon")) {
            // Opens the user centre only when the URI has a fragment. Request code 2 comes back to
            // the calling activity's onActivityResult.
            if (uri.getFragment() != null) {
                Intent intent = new Intent(context, UserCentreActivity.class);
                context.startActivityForResult(intent, 2);
            }

        } else if (path.equals("/publisher")) {
            // The fragment carries the publisher name. A screen opens only when findPublisherIndex
            // recognises it (does not return -1).
            String publisher = uri.getFragment();
            if (publisher != null) {
                int cat = NetworkUtils.findPublisherIndex(publisher);
                if (cat != -1) {
                    Intent it = new Intent(context, RecommendDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("publisher", publisher);
                    it.putExtra("key", b);
                    context.startActivity(it);
                }
            }

        } else if (path.equals("/market")) {
            // Like the non-series book branch, forwards the whole incoming intent to the marketing
            // screen.
            Intent i = context.getIntent();
            i.setClass(context, MarketingActivity.class);
            context.startActivity(i);

        }

        // 抵消，防止多次传递来外链效果
        context.getIntent().setData(null);

    }

    /**
     * 第一次按返回提示再按一次退出，2秒内再次按下则清理状态并退出
     */
    public static void handleBackPress(final Activity context) {
        // The first press shows the confirmation toast, and a Timer thread clears the flag after
        // two seconds.
        if (!exitPending) {
            exitPending = true;
            ToastUtils.showToast(context, R.string.str_exit_confirmation, 0);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            // A second press inside the window does not finish this activity itself. It clears the
            // cache, warms up the application, and broadcasts com.BriraRio.finish for registered
            // receivers to close their screens.
            NetworkUtils.clearCache(context);
            ((MainApplication) context.getApplication()).warmUp();

            // Drops the current-activity reference kept by UiHelper before the application fields
            // are reset to zero or false.
            UiHelper.setCurrentActivity(null);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.BriraRio.finish"));
            ((MainApplication) context.getApplication()).setVersionCode(0);
            ((MainApplication) context.getApplication()).setSyncing(false);
            ((MainApplication) context.getApplication()).setReady(false);
            ((MainApplication) context.getApplication()).setLevel(0);
        }
    }

    public static void setupEmptyView(final Activity context, View emptyView) {
        // Tapping the empty view finishes the activity that owns it.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK is needed because the context may not be an Activity, and Android requires this
        // flag to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI built from this app's package name makes the settings page show this app.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

}
