package com.BriraRio.xuetang.data;

import java.io.Serializable;
import java.util.List;

/**
 * 班级圈/相册请求结果.
 */
public class MomentAlbumRequestInfo implements Serializable {
    private String timesTamp;
    private UserInfoInMoment userInfoInMoment;
    private List<CommonMoment> commonMomentList;

    public String getTimesTamp() {
        return timesTamp;
    }

    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }

    public UserInfoInMoment getUserInfoInMoment() {
        return userInfoInMoment;
    }

    public void setUserInfoInMoment(UserInfoInMoment userInfoInMoment) {
        this.userInfoInMoment = userInfoInMoment;
    }

    public List<CommonMoment> getCommonMomentList() {
        return commonMomentList;
    }

    public void setCommonMomentList(List<CommonMoment> commonMomentList) {
        this.commonMomentList = commonMomentList;
    }
}
