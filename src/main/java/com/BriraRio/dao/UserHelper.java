/*
 * Provides the current user, creating and saving a visitor user when no record has loginState 1.
 * getCurrentUser is the synchronous core. The two fetch methods wrap it: one calls back on a new
 * background thread, the other posts both the lookup and the callback to the main looper.
 */
package com.BriraRio.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.book.R;
import com.BriraRio.data.User;
import com.BriraRio.orm.Session;

/**
 * 用户操作工具类
 */
public class UserHelper{
    private UserHelper() {

    }

    /**
     * 获取当前用户
     *
     * @param context
     * @return
     */
    public static User getCurrentUser(Context context) {
        String[] selectionArgs = new String[]{"1"};

        Session session = new Session(context);

        // First user with loginState 1, or null.
        User user = (User) session.prepareLoad(User.class).
                setSelection("loginState =? ", selectionArgs)
                .loadFirst();

        // 没有用户信息
        if (user == null) {
            // The created visitor has userId -1, loginState 1 and a localized name. After the
            // save, the recursive call reloads it, so the returned object comes from the database.
            user = new User();
            user.setName(context.getResources().getString(R.string.vister));
            user.setLoginState(1);
            user.setUserId(-1);
            session.prepareSave(user).save();
            user = getCurrentUser(context);
        }

        // 关闭session
        session.destroy();
        return user;
    }

    /**
     * 异步获取当前用户
     *
     * @param context
     * @param callback
     */
    public static void fetchCurrentUserAsync(final Context context, final ResultCallback<User> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback runs on this new thread, not the caller's.
                callback.onResult(getCurrentUser(context));
            }
        }).start();
    }

    /**
     * 在主线程中获取当前用户
     *
     * @param context
     * @param callback
     */
    public static void fetchCurrentUserOnMain(final Context context, final ResultCallback<User> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The spawned thread only posts, so both getCurrentUser's database work and the
                // callback run on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(getCurrentUser(context));
                    }
                });
            }
        }).start();
    }
}
