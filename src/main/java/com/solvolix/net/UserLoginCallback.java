/*
 * Handles a successful login response. Unless loginType is -1, it fills empty fields of the
 * returned User from the constructor values and from the user's other fields, converts the VIP
 * state, saves the user through UserDbManager and updates the push alias. Both paths end in
 * onLoginFinished, which subclasses implement.
 */
package com.solvolix.net;

import android.content.Context;

import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.solvolix.net.converter.VipStateConverter;
import com.book.utils.AppUtils;
import com.book.utils.ShareHelper;

public abstract class UserLoginCallback extends RequestCallback<User> {
    private Context appContext;

    private UserDbManager userStore = null;

    private int loginType;

    private String password;

    private String thirdPartyName;

    private String snsName;

    private int thirdId;

    public UserLoginCallback(Context context, int loginType, String password,
                             String thirdPartyName, String snsName, int thirdId) {
        super(context);
        this.loginType = loginType;
        this.password = password;
        this.thirdPartyName = thirdPartyName;
        this.snsName = snsName;
        this.thirdId = thirdId;
        this.appContext = context;
        userStore = new UserDbManager(context);
    }

    @Override
    public void onSuccess(User user) {
        super.onSuccess(user);

        // A loginType of -1 skips every change and all storage; the user reaches only
        // super.onSuccess.
        if (loginType == -1) {
            onLoginFinished();
        } else {
            user.setSnsName(snsName);
            user.setType(loginType);
            user.setPassword(thirdPartyName);
            // Display-name fallback: name, else mobile, else email. The real-name chain below
            // tries snsName, name, mobile, then email.
            if (AppUtils.isEmpty(user.getName())) {
                user.setName(user.getMobile());
            }
            if (AppUtils.isEmpty(user.getName())) {
                user.setName(user.getEmail());
            }

            if (AppUtils.isEmpty(user.getUser_truename())) {
                user.setUser_truename(snsName);
            }
            if (AppUtils.isEmpty(user.getUser_truename())) {
                user.setUser_truename(user.getName());
            }
            if (AppUtils.isEmpty(user.getUser_truename())) {
                user.setUser_truename(user.getMobile());
            }
            if (AppUtils.isEmpty(user.getUser_truename())) {
                user.setUser_truename(user.getEmail());
            }

            if (thirdId == 0) {
                // "Ab1C2345" lowercases to "ab1c2345": two letters, two letters or digits, then
                // four digits, so thirdId becomes -1.
                if (password != null && AppUtils
                        .matches("[a-z]{2}[0-9a-zA-Z]{2}\\d{4}$", password.toLowerCase())) {
                    user.setThirdId(-1);
                }
            }

            user.setVipState(VipStateConverter.convert(user.getVipState()));

            // Read before updateUser, so the push alias update receives the user that was stored
            // before this login.
            User lastUser = userStore.getCurrentUser();
            userStore.updateUser(user);
            ShareHelper.updatePushAlias(appContext, lastUser);
            onLoginFinished();
        }
    }

    public abstract void onLoginFinished();
}
