package com.BriraRio.purchase;

import android.content.Context;
import android.content.Intent;

import com.BriraRio.activity.SignInActivity;
import com.BriraRio.dao.UserDbManager;
import com.book.utils.AppUtils;

/**
 * 购买流程的基类：付费商品需要先登录。
 */
public abstract class PurchaseBase {

    /**
     * 游客用户：打开登录页并返回 true，购买在登录后（LoginGate 回调）继续。
     */
    protected boolean needsLogin(Context context) {
        if (AppUtils.needsSignIn(context, new UserDbManager(context).getCurrentUser())) {
            Intent intent = new Intent(context, SignInActivity.class);
            intent.putExtra("flag_buy_book", 4105);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
