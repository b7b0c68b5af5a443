package com.BriraRio.xuetang.constants;

import com.BriraRio.xuetang.data.UserInfoInMoment;

/**
 * Callback receiving a UserInfoInMoment once it is available.
 */
public interface UserInfoCallback {
    void onUserInfoReceived(UserInfoInMoment userInfoInMoment);
}
