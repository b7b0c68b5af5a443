package com.BriraRio.xuetang.data;

import com.BriraRio.xuetang.constants.UserRole;
import com.google.gson.annotations.SerializedName;

/**
 * 班级圈新消息(评论或点赞).
 */
public class MomentNewMessage {
    @SerializedName("informations_id")
    private int momentId;
    /** 0 评论, 1 点赞 */
    private int type;
    @SerializedName("user_type")
    private String userType;
    @SerializedName("nick_name")
    private String userName;
    private String ico;
    private int gender;
    private String content;
    private String time;

    public int getMomentId() {
        return momentId;
    }

    public int getType() {
        return type;
    }

    /** "_t" 老师, "_s" 学生 */
    public UserRole getOperatorUserType() {
        return "_t".equals(userType) ? UserRole.TEACHER : UserRole.STUDENT;
    }

    public String getUserName() {
        return userName;
    }

    public int getOperatorUserGender() {
        return gender;
    }

    public String getAvatar() {
        return ico;
    }

    public String getComment() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
